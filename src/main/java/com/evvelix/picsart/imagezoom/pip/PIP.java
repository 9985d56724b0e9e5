package com.evvelix.picsart.imagezoom.pip;

/**
 * Window of a PIP frame inside the Const.totalSize square: its size and top-left corner.
 */
public class PIP {
    private int width;
    private int height;
    private int x;
    private int y;

    public PIP(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the x
     */
    public int getX() {
        return x;
    }

    /**
     * @return the y
     */
    public int getY() {
        return y;
    }
}
