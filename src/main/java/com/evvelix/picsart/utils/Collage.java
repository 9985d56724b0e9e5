package com.evvelix.picsart.utils;

import android.graphics.Bitmap;

/**
 * One cell of a collage template, in Const.totalCollageSize units: its rectangle, the rectangle
 * of its attach icon, sName (a collage/ mask asset for a shaped cell, "" for a plain one),
 * flagBorder, the picture and its effect copy. Only entry 0 carries the background: a "#rrggbb"
 * colour or a collage/ asset name.
 */
public class Collage {
    private int x;
    private int y;
    private int width;
    private int height;
    private int iconX;
    private int iconY;
    private int iconWidth;
    private int iconHeight;
    private String sName = "";
    private boolean flagBorder;
    private String background;
    private Bitmap bm;
    private Bitmap bmEffect;
    private boolean flagEffect;

    /**
     * @return the x
     */
    public int getX() {
        return x;
    }

    /**
     * @param x the x to set
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * @return the y
     */
    public int getY() {
        return y;
    }

    /**
     * @param y the y to set
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @return the iconX
     */
    public int getIconX() {
        return iconX;
    }

    /**
     * @param iconX the iconX to set
     */
    public void setIconX(int iconX) {
        this.iconX = iconX;
    }

    /**
     * @return the iconY
     */
    public int getIconY() {
        return iconY;
    }

    /**
     * @param iconY the iconY to set
     */
    public void setIconY(int iconY) {
        this.iconY = iconY;
    }

    /**
     * @return the iconWidth
     */
    public int getIconWidth() {
        return iconWidth;
    }

    /**
     * @param iconWidth the iconWidth to set
     */
    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    /**
     * @return the iconHeight
     */
    public int getIconHeight() {
        return iconHeight;
    }

    /**
     * @param iconHeight the iconHeight to set
     */
    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    /**
     * @return the sName
     */
    public String getsName() {
        return sName;
    }

    /**
     * @param sName the sName to set
     */
    public void setsName(String sName) {
        this.sName = sName;
    }

    /**
     * @return the flagBorder
     */
    public boolean isFlagBorder() {
        return flagBorder;
    }

    /**
     * @param flagBorder the flagBorder to set
     */
    public void setFlagBorder(boolean flagBorder) {
        this.flagBorder = flagBorder;
    }

    /**
     * @return the background
     */
    public String getBackground() {
        return background;
    }

    /**
     * @param background the background to set
     */
    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * @return the bm
     */
    public Bitmap getBm() {
        return bm;
    }

    /**
     * @param bm the bm to set
     */
    public void setBm(Bitmap bm) {
        this.bm = bm;
    }

    /**
     * @return the bmEffect
     */
    public Bitmap getBmEffect() {
        return bmEffect;
    }

    /**
     * @param bmEffect the bmEffect to set
     */
    public void setBmEffect(Bitmap bmEffect) {
        this.bmEffect = bmEffect;
    }

    /**
     * @return the flagEffect
     */
    public boolean isFlagEffect() {
        return flagEffect;
    }

    /**
     * @param flagEffect the flagEffect to set
     */
    public void setFlagEffect(boolean flagEffect) {
        this.flagEffect = flagEffect;
    }
}
