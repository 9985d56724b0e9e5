package com.evvelix.picsart.utils;

/**
 * Background of the text-on-photo canvas. templatetype 0: template holds a colour int as a
 * string; 1: an asset path; 2: a picture file path. flagBlur blurs an image background.
 */
public class Backgrounds {
    private int templatetype;
    private String template;
    private boolean flagBlur;

    /**
     * @return the templatetype
     */
    public int getTemplatetype() {
        return templatetype;
    }

    /**
     * @param templatetype the templatetype to set
     */
    public void setTemplatetype(int templatetype) {
        this.templatetype = templatetype;
    }

    /**
     * @return the template
     */
    public String getTemplate() {
        return template;
    }

    /**
     * @param template the template to set
     */
    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * @return the flagBlur
     */
    public boolean isFlagBlur() {
        return flagBlur;
    }

    /**
     * @param flagBlur the flagBlur to set
     */
    public void setFlagBlur(boolean flagBlur) {
        this.flagBlur = flagBlur;
    }
}
