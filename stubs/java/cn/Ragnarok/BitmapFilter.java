/*
 * Stand-in for the bitmap filter library (not served here). changeStyle computes each style from
 * the pixels into a new bitmap; the options are those the app's callers pass:
 * 1 grey; 3 blur (radius); 4 oil painting (radius); 5 neon (r, g, b); 6 pixelate (block size);
 * 12 light (centre x, centre y, radius); 13 lomo (radius); 15 gaussian blur (sigma);
 * 16 soft glow (amount); 18 motion blur (length, direction: 0 horizontal, 1 vertical).
 * Any other style returns an unchanged copy.
 */
package cn.Ragnarok;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapFilter {

    public static Bitmap changeStyle(Bitmap bitmap, int style, Object... options) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] out;
        switch (style) {
            case 1:
                out = grey(src);
                break;
            case 3:
                out = boxBlur(src, w, h, Math.max(1, num(options, 0, 3)));
                break;
            case 4:
                out = oil(src, w, h, Math.max(1, num(options, 0, 3)));
                break;
            case 5:
                out = neon(src, w, h, num(options, 0, 255), num(options, 1, 255), num(options, 2, 255));
                break;
            case 6:
                out = pixelate(src, w, h, Math.max(1, num(options, 0, 8)));
                break;
            case 12:
                out = light(src, w, h, num(options, 0, w / 2), num(options, 1, h / 2), Math.max(1, num(options, 2, w / 2)));
                break;
            case 13:
                out = lomo(src, w, h, Math.max(1, num(options, 0, w / 2)));
                break;
            case 15:
                out = gaussian(src, w, h, Math.max(0.1, dnum(options, 0, 1.0)));
                break;
            case 16:
                out = softGlow(src, w, h, dnum(options, 0, 0.5));
                break;
            case 18:
                out = motionBlur(src, w, h, Math.max(1, num(options, 0, 10)), num(options, 1, 0));
                break;
            default:
                out = src.clone();
                break;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int num(Object[] options, int i, int fallback) {
        return (int) Math.round(dnum(options, i, fallback));
    }

    private static double dnum(Object[] options, int i, double fallback) {
        return options != null && options.length > i ? ((Number) options[i]).doubleValue() : fallback;
    }

    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    private static int[] grey(int[] src) {
        int[] out = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            int c = src[i];
            int g = clamp(0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c));
            out[i] = Color.argb(Color.alpha(c), g, g, g);
        }
        return out;
    }

    /** Averages each channel over a (2r+1) square, as two separable passes. */
    private static int[] boxBlur(int[] src, int w, int h, int r) {
        return pass(pass(src, w, h, r, true), w, h, r, false);
    }

    private static int[] pass(int[] src, int w, int h, int r, boolean horizontal) {
        int[] out = new int[src.length];
        int len = horizontal ? w : h;
        int lines = horizontal ? h : w;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                long a = 0, rr = 0, g = 0, b = 0;
                int n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = src[horizontal ? line * w + k : k * w + line];
                    a += c >>> 24;
                    rr += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[horizontal ? line * w + i : i * w + line] =
                        Color.argb((int) (a / n), (int) (rr / n), (int) (g / n), (int) (b / n));
            }
        }
        return out;
    }

    /** Each pixel takes the mean colour of the most frequent intensity level around it. */
    private static int[] oil(int[] src, int w, int h, int r) {
        final int levels = 20;
        int[] out = new int[src.length];
        int[] count = new int[levels];
        int[] sr = new int[levels], sg = new int[levels], sb = new int[levels];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                java.util.Arrays.fill(count, 0);
                java.util.Arrays.fill(sr, 0);
                java.util.Arrays.fill(sg, 0);
                java.util.Arrays.fill(sb, 0);
                for (int yy = Math.max(0, y - r); yy <= Math.min(h - 1, y + r); yy++) {
                    for (int xx = Math.max(0, x - r); xx <= Math.min(w - 1, x + r); xx++) {
                        int c = src[yy * w + xx];
                        int cr = (c >> 16) & 0xff, cg = (c >> 8) & 0xff, cb = c & 0xff;
                        int level = (cr + cg + cb) * levels / (3 * 256);
                        count[level]++;
                        sr[level] += cr;
                        sg[level] += cg;
                        sb[level] += cb;
                    }
                }
                int best = 0;
                for (int l = 1; l < levels; l++) {
                    if (count[l] > count[best]) {
                        best = l;
                    }
                }
                out[y * w + x] = Color.argb(src[y * w + x] >>> 24, sr[best] / count[best],
                        sg[best] / count[best], sb[best] / count[best]);
            }
        }
        return out;
    }

    /** Edges (gradient of the intensity) glow in the given colour on black. */
    private static int[] neon(int[] src, int w, int h, int r, int g, int b) {
        int[] grey = grey(src);
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = grey[y * w + x] & 0xff;
                int dx = (grey[y * w + Math.min(w - 1, x + 1)] & 0xff) - c;
                int dy = (grey[Math.min(h - 1, y + 1) * w + x] & 0xff) - c;
                double edge = Math.min(1.0, Math.sqrt(dx * dx + dy * dy) / 64.0);
                out[y * w + x] = Color.argb(src[y * w + x] >>> 24, clamp(r * edge), clamp(g * edge), clamp(b * edge));
            }
        }
        return out;
    }

    private static int[] pixelate(int[] src, int w, int h, int size) {
        int[] out = new int[src.length];
        for (int by = 0; by < h; by += size) {
            for (int bx = 0; bx < w; bx += size) {
                long a = 0, r = 0, g = 0, b = 0;
                int n = 0;
                for (int y = by; y < Math.min(h, by + size); y++) {
                    for (int x = bx; x < Math.min(w, bx + size); x++) {
                        int c = src[y * w + x];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                int c = Color.argb((int) (a / n), (int) (r / n), (int) (g / n), (int) (b / n));
                for (int y = by; y < Math.min(h, by + size); y++) {
                    for (int x = bx; x < Math.min(w, bx + size); x++) {
                        out[y * w + x] = c;
                    }
                }
            }
        }
        return out;
    }

    /** Brightens the pixels within radius of the centre, most at the centre. */
    private static int[] light(int[] src, int w, int h, int cx, int cy, int radius) {
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = src[y * w + x];
                double d = Math.hypot(x - cx, y - cy);
                double add = d < radius ? 150.0 * (1 - d / radius) : 0;
                out[y * w + x] = Color.argb(c >>> 24, clamp(((c >> 16) & 0xff) + add),
                        clamp(((c >> 8) & 0xff) + add), clamp((c & 0xff) + add));
            }
        }
        return out;
    }

    /** More contrast, and darkens the pixels beyond radius from the centre. */
    private static int[] lomo(int[] src, int w, int h, int radius) {
        int[] out = new int[src.length];
        double cx = w / 2.0, cy = h / 2.0;
        double far = Math.max(1, Math.hypot(cx, cy) - radius);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = src[y * w + x];
                double d = Math.hypot(x - cx, y - cy);
                double k = d <= radius ? 1 : Math.max(0, 1 - (d - radius) / far);
                out[y * w + x] = Color.argb(c >>> 24, clamp(contrast((c >> 16) & 0xff) * k),
                        clamp(contrast((c >> 8) & 0xff) * k), clamp(contrast(c & 0xff) * k));
            }
        }
        return out;
    }

    private static double contrast(int v) {
        return (v - 128) * 1.3 + 128;
    }

    /** Separable gaussian kernel of the given sigma. */
    private static int[] gaussian(int[] src, int w, int h, double sigma) {
        int r = (int) Math.ceil(sigma * 3);
        double[] kernel = new double[2 * r + 1];
        double sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return convolve(convolve(src, w, h, kernel, true), w, h, kernel, false);
    }

    private static int[] convolve(int[] src, int w, int h, double[] kernel, boolean horizontal) {
        int r = kernel.length / 2;
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double a = 0, rr = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int sx = horizontal ? Math.min(w - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + k));
                    int c = src[sy * w + sx];
                    double f = kernel[k + r];
                    a += (c >>> 24) * f;
                    rr += ((c >> 16) & 0xff) * f;
                    g += ((c >> 8) & 0xff) * f;
                    b += (c & 0xff) * f;
                }
                out[y * w + x] = Color.argb(clamp(a + 0.5), clamp(rr + 0.5), clamp(g + 0.5), clamp(b + 0.5));
            }
        }
        return out;
    }

    /** Screens a blurred copy over the picture, weighted by amount (0..1). */
    private static int[] softGlow(int[] src, int w, int h, double amount) {
        int[] blurred = gaussian(src, w, h, 3);
        int[] out = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            int c = src[i], s = blurred[i];
            out[i] = Color.argb(c >>> 24, glow((c >> 16) & 0xff, (s >> 16) & 0xff, amount),
                    glow((c >> 8) & 0xff, (s >> 8) & 0xff, amount), glow(c & 0xff, s & 0xff, amount));
        }
        return out;
    }

    private static int glow(int base, int blurred, double amount) {
        double screen = 255 - (255 - base) * (255 - blurred) / 255.0;
        return clamp(base + (screen - base) * amount);
    }

    /** Averages length pixels along the direction. */
    private static int[] motionBlur(int[] src, int w, int h, int length, int direction) {
        int dx = direction == 1 ? 0 : 1;
        int dy = direction == 1 ? 1 : 0;
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                long a = 0, r = 0, g = 0, b = 0;
                int n = 0;
                for (int k = 0; k < length; k++) {
                    int sx = x + k * dx, sy = y + k * dy;
                    if (sx >= w || sy >= h) {
                        break;
                    }
                    int c = src[sy * w + sx];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[y * w + x] = Color.argb((int) (a / n), (int) (r / n), (int) (g / n), (int) (b / n));
            }
        }
        return out;
    }
}
