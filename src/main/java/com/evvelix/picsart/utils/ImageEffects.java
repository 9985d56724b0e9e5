package com.evvelix.picsart.utils;

import android.graphics.Bitmap;

/**
 * Colour filters that the effect lists name (codes 101-113). Each reads the pixels of the given
 * bitmap and returns a new ARGB bitmap of the same size; the source is left as it is and the alpha
 * of every pixel is kept.
 */
public class ImageEffects {

    private int[] pixels(Bitmap src) {
        int[] p = new int[src.getWidth() * src.getHeight()];
        src.getPixels(p, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return p;
    }

    private Bitmap result(Bitmap src, int[] p) {
        Bitmap bm = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        bm.setPixels(p, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return bm;
    }

    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    private static int argb(int a, double r, double g, double b) {
        return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static double luminance(int c) {
        return 0.299 * ((c >> 16) & 0xff) + 0.587 * ((c >> 8) & 0xff) + 0.114 * (c & 0xff);
    }

    /**
     * Deepens the dark tones: each channel c becomes c * c / 255, so black and white stay and
     * everything between gets darker (128 becomes 64).
     */
    public Bitmap applyBlackFilter(Bitmap src) {
        int[] p = pixels(src);
        for (int i = 0; i < p.length; i++) {
            int r = (p[i] >> 16) & 0xff, g = (p[i] >> 8) & 0xff, b = p[i] & 0xff;
            p[i] = argb(p[i] >>> 24, r * r / 255, g * g / 255, b * b / 255);
        }
        return result(src, p);
    }

    /**
     * Raises one channel by percent: type 1 red, 2 green, 3 blue (100 + 67% of 150 is 250).
     */
    public Bitmap applyBoostEffect(Bitmap src, int type, float percent) {
        int[] p = pixels(src);
        double f = 1 + percent / 100.0;
        for (int i = 0; i < p.length; i++) {
            double r = (p[i] >> 16) & 0xff, g = (p[i] >> 8) & 0xff, b = p[i] & 0xff;
            if (type == 1) {
                r *= f;
            } else if (type == 2) {
                g *= f;
            } else if (type == 3) {
                b *= f;
            }
            p[i] = argb(p[i] >>> 24, r, g, b);
        }
        return result(src, p);
    }

    /**
     * Adds value to each channel, clipped to 0..255.
     */
    public Bitmap applyBrightnessEffect(Bitmap src, int value) {
        int[] p = pixels(src);
        for (int i = 0; i < p.length; i++) {
            p[i] = argb(p[i] >>> 24, ((p[i] >> 16) & 0xff) + value, ((p[i] >> 8) & 0xff) + value, (p[i] & 0xff) + value);
        }
        return result(src, p);
    }

    /**
     * Gamma correction per channel: c becomes 255 * (c / 255) ^ (1 / gamma), so a gamma above 1
     * lightens the mid tones.
     */
    public Bitmap applyGammaEffect(Bitmap src, double red, double green, double blue) {
        int[] rt = new int[256], gt = new int[256], bt = new int[256];
        for (int c = 0; c < 256; c++) {
            rt[c] = clamp(255 * Math.pow(c / 255.0, 1 / red) + 0.5);
            gt[c] = clamp(255 * Math.pow(c / 255.0, 1 / green) + 0.5);
            bt[c] = clamp(255 * Math.pow(c / 255.0, 1 / blue) + 0.5);
        }
        int[] p = pixels(src);
        for (int i = 0; i < p.length; i++) {
            p[i] = (p[i] & 0xff000000) | (rt[(p[i] >> 16) & 0xff] << 16) | (gt[(p[i] >> 8) & 0xff] << 8) | bt[p[i] & 0xff];
        }
        return result(src, p);
    }

    /**
     * Every channel becomes the luminance 0.299 R + 0.587 G + 0.114 B.
     */
    public Bitmap applyGreyscaleEffect(Bitmap src) {
        int[] p = pixels(src);
        for (int i = 0; i < p.length; i++) {
            double l = luminance(p[i]);
            p[i] = argb(p[i] >>> 24, l, l, l);
        }
        return result(src, p);
    }

    /**
     * Greyscale toned by a colour: each channel is the luminance plus depth times its factor
     * (depth 10 with red 1.5 adds 15 to red).
     */
    public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
        int[] p = pixels(src);
        for (int i = 0; i < p.length; i++) {
            double l = luminance(p[i]);
            p[i] = argb(p[i] >>> 24, l + depth * red, l + depth * green, l + depth * blue);
        }
        return result(src, p);
    }

    /**
     * Keeps only the channels that shadingColor has: each pixel is ANDed with the colour, so
     * cyan removes red and green keeps green alone.
     */
    public Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
        int[] p = pixels(src);
        for (int i = 0; i < p.length; i++) {
            p[i] = (p[i] & 0xff000000) | (p[i] & shadingColor & 0x00ffffff);
        }
        return result(src, p);
    }

    /**
     * Turns the hue by degree degrees around the grey axis (luminance stays about the same).
     */
    public Bitmap applyTintEffect(Bitmap src, int degree) {
        double a = Math.toRadians(degree), c = Math.cos(a), s = Math.sin(a);
        double[] m = {
                0.213 + c * 0.787 - s * 0.213, 0.715 - c * 0.715 - s * 0.715, 0.072 - c * 0.072 + s * 0.928,
                0.213 - c * 0.213 + s * 0.143, 0.715 + c * 0.285 + s * 0.140, 0.072 - c * 0.072 - s * 0.283,
                0.213 - c * 0.213 - s * 0.787, 0.715 - c * 0.715 + s * 0.715, 0.072 + c * 0.928 + s * 0.072};
        int[] p = pixels(src);
        for (int i = 0; i < p.length; i++) {
            int r = (p[i] >> 16) & 0xff, g = (p[i] >> 8) & 0xff, b = p[i] & 0xff;
            p[i] = argb(p[i] >>> 24, m[0] * r + m[1] * g + m[2] * b, m[3] * r + m[4] * g + m[5] * b,
                    m[6] * r + m[7] * g + m[8] * b);
        }
        return result(src, p);
    }
}
