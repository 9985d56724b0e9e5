package com.evvelix.picsart.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvelix.picsart.views.CustomTextView;

public class Views {
    private RelativeLayout rl;
    private CustomTextView tv;
    private ImageView iv;
    private ImageView imgRotate;
    private ImageView imgRemove;
    private ImageView imgZoom;
    private int type;
    private int rlwidth, rlheight;
    private float rlx, rly, rlrotation;
    private Bitmap imagebitmap;
    private int textsize;
    private int gravity;
    private String text;
    private int textstyle;
    private boolean textunderline;
    private boolean textbold;
    private boolean textoverline;
    private int opacity = 255;
    private int textcolor;
    private boolean textstroke;
    private int textstrokecolor;
    private int textstrokesize;
    private boolean textshadow;
    private int textshadowcolor;
    private int textshadowsize;
    private int textlinespace;
    private Bitmap imagebitmapeffect;
    private boolean flagEffect;
    private int posEffect;

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the rlwidth
     */
    public int getRlwidth() {
        return rlwidth;
    }

    /**
     * @param rlwidth the rlwidth to set
     */
    public void setRlwidth(int rlwidth) {
        this.rlwidth = rlwidth;
    }

    /**
     * @return the rlheight
     */
    public int getRlheight() {
        return rlheight;
    }

    /**
     * @param rlheight the rlheight to set
     */
    public void setRlheight(int rlheight) {
        this.rlheight = rlheight;
    }

    /**
     * @return the rlx
     */
    public float getRlx() {
        return rlx;
    }

    /**
     * @param rlx the rlx to set
     */
    public void setRlx(float rlx) {
        this.rlx = rlx;
    }

    /**
     * @return the rly
     */
    public float getRly() {
        return rly;
    }

    /**
     * @param rly the rly to set
     */
    public void setRly(float rly) {
        this.rly = rly;
    }

    /**
     * @return the rlrotation
     */
    public float getRlrotation() {
        return rlrotation;
    }

    /**
     * @param rlrotation the rlrotation to set
     */
    public void setRlrotation(float rlrotation) {
        this.rlrotation = rlrotation;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return the gravity
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * @param gravity the gravity to set
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * @return the textsize
     */
    public int getTextsize() {
        return textsize;
    }

    /**
     * @param textsize the textsize to set
     */
    public void setTextsize(int textsize) {
        this.textsize = textsize;
    }

    /**
     * @return the rl
     */
    public RelativeLayout getRl() {
        return rl;
    }

    /**
     * @param rl the rl to set
     */
    public void setRl(RelativeLayout rl) {
        this.rl = rl;
    }

    /**
     * @return the tv
     */
    public CustomTextView getTv() {
        return tv;
    }

    /**
     * @param tv the tv to set
     */
    public void setTv(CustomTextView tv) {
        this.tv = tv;
    }

    /**
     * @return the imgRotate
     */
    public ImageView getImgRotate() {
        return imgRotate;
    }

    /**
     * @param imgRotate the imgRotate to set
     */
    public void setImgRotate(ImageView imgRotate) {
        this.imgRotate = imgRotate;
    }

    /**
     * @return the imgRemove
     */
    public ImageView getImgRemove() {
        return imgRemove;
    }

    /**
     * @param imgRemove the imgRemove to set
     */
    public void setImgRemove(ImageView imgRemove) {
        this.imgRemove = imgRemove;
    }

    /**
     * @return the imgZoom
     */
    public ImageView getImgZoom() {
        return imgZoom;
    }

    /**
     * @param imgZoom the imgZoom to set
     */
    public void setImgZoom(ImageView imgZoom) {
        this.imgZoom = imgZoom;
    }

    /**
     * @return the iv
     */
    public ImageView getIv() {
        return iv;
    }

    /**
     * @param iv the iv to set
     */
    public void setIv(ImageView iv) {
        this.iv = iv;
    }

    /**
     * @return the imagebitmap
     */
    public Bitmap getImagebitmap() {
        return imagebitmap;
    }

    /**
     * @param imagebitmap the imagebitmap to set
     */
    public void setImagebitmap(Bitmap imagebitmap) {
        this.imagebitmap = imagebitmap;
    }

    /**
     * @return the textstyle
     */
    public int getTextstyle() {
        return textstyle;
    }

    /**
     * @param textstyle the textstyle to set
     */
    public void setTextstyle(int textstyle) {
        this.textstyle = textstyle;
    }

    /**
     * @return the textunderline
     */
    public boolean isTextunderline() {
        return textunderline;
    }

    /**
     * @param textunderline the textunderline to set
     */
    public void setTextunderline(boolean textunderline) {
        this.textunderline = textunderline;
    }

    /**
     * @return the textbold
     */
    public boolean isTextbold() {
        return textbold;
    }

    /**
     * @param textbold the textbold to set
     */
    public void setTextbold(boolean textbold) {
        this.textbold = textbold;
    }

    /**
     * @return the textoverline
     */
    public boolean isTextoverline() {
        return textoverline;
    }

    /**
     * @param textoverline the textoverline to set
     */
    public void setTextoverline(boolean textoverline) {
        this.textoverline = textoverline;
    }

    /**
     * @return the opacity
     */
    public int getOpacity() {
        return opacity;
    }

    /**
     * @param opacity the opacity to set
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * @return the textcolor
     */
    public int getTextcolor() {
        return textcolor;
    }

    /**
     * @param textcolor the textcolor to set
     */
    public void setTextcolor(int textcolor) {
        this.textcolor = textcolor;
    }

    /**
     * @return the textstroke
     */
    public boolean isTextstroke() {
        return textstroke;
    }

    /**
     * @param textstroke the textstroke to set
     */
    public void setTextstroke(boolean textstroke) {
        this.textstroke = textstroke;
    }

    /**
     * @return the textstrokecolor
     */
    public int getTextstrokecolor() {
        return textstrokecolor;
    }

    /**
     * @param textstrokecolor the textstrokecolor to set
     */
    public void setTextstrokecolor(int textstrokecolor) {
        this.textstrokecolor = textstrokecolor;
    }

    /**
     * @return the textshadow
     */
    public boolean isTextshadow() {
        return textshadow;
    }

    /**
     * @return the textstrokesize
     */
    public int getTextstrokesize() {
        return textstrokesize;
    }

    /**
     * @param textstrokesize the textstrokesize to set
     */
    public void setTextstrokesize(int textstrokesize) {
        this.textstrokesize = textstrokesize;
    }

    /**
     * @param textshadow the textshadow to set
     */
    public void setTextshadow(boolean textshadow) {
        this.textshadow = textshadow;
    }

    /**
     * @return the textshadowcolor
     */
    public int getTextshadowcolor() {
        return textshadowcolor;
    }

    /**
     * @param textshadowcolor the textshadowcolor to set
     */
    public void setTextshadowcolor(int textshadowcolor) {
        this.textshadowcolor = textshadowcolor;
    }

    /**
     * @return the textshadowsize
     */
    public int getTextshadowsize() {
        return textshadowsize;
    }

    /**
     * @param textshadowsize the textshadowsize to set
     */
    public void setTextshadowsize(int textshadowsize) {
        this.textshadowsize = textshadowsize;
    }

    /**
     * @return the textlinespace
     */
    public int getTextlinespace() {
        return textlinespace;
    }

    /**
     * @param textlinespace the textlinespace to set
     */
    public void setTextlinespace(int textlinespace) {
        this.textlinespace = textlinespace;
    }


    /**
     * @return the imagebitmapeffect
     */
    public Bitmap getImagebitmapeffect() {
        return imagebitmapeffect;
    }

    /**
     * @param imagebitmapeffect the imagebitmapeffect to set
     */
    public void setImagebitmapeffect(Bitmap imagebitmapeffect) {
        this.imagebitmapeffect = imagebitmapeffect;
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

    /**
     * @return the posEffect
     */
    public int getPosEffect() {
        return posEffect;
    }

    /**
     * @param posEffect the posEffect to set
     */
    public void setPosEffect(int posEffect) {
        this.posEffect = posEffect;
    }

}
