package com.evvelix.picsart.utils;

/**
 * Frame over the text-on-photo canvas: on or off, the index of frames/frame<index>.png, its
 * opacity (0-255) and the colour it is tinted with.
 */
public class Frames {
    private boolean frame;
    private int frameindex;
    private int frameopacity = 255;
    private int framecolor;

    /**
     * @return the frame
     */
    public boolean isFrame() {
        return frame;
    }

    /**
     * @param frame the frame to set
     */
    public void setFrame(boolean frame) {
        this.frame = frame;
    }

    /**
     * @return the frameindex
     */
    public int getFrameindex() {
        return frameindex;
    }

    /**
     * @param frameindex the frameindex to set
     */
    public void setFrameindex(int frameindex) {
        this.frameindex = frameindex;
    }

    /**
     * @return the frameopacity
     */
    public int getFrameopacity() {
        return frameopacity;
    }

    /**
     * @param frameopacity the frameopacity to set
     */
    public void setFrameopacity(int frameopacity) {
        this.frameopacity = frameopacity;
    }

    /**
     * @return the framecolor
     */
    public int getFramecolor() {
        return framecolor;
    }

    /**
     * @param framecolor the framecolor to set
     */
    public void setFramecolor(int framecolor) {
        this.framecolor = framecolor;
    }
}
