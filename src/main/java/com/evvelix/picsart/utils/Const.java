package com.evvelix.picsart.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvelix.picsart.R;
import com.evvelix.picsart.controller.ImageEntity;
import com.evvelix.picsart.imagezoom.pip.PIP;
import com.evvelix.picsart.views.CustomTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * State that the screens hand to each other, the asset and drawable lists, and the bitmap,
 * background, frame and text helpers they share.
 */
public class Const {

    // Side of the PIP result; the PIP windows of arrMangeSize lie within it.
    public static int totalSize = 612;
    // Side of a collage result; template cells are given in these units.
    public static int totalCollageSize = 1000;
    // Side of the text-on-photo result.
    public static int savedSize = 1024;
    // Bound of a picture added as a text-on-photo layer or background.
    public static int reqWidth = 500, reqHeight = 500;

    // The picked and cropped pictures of each tool, and the result that SavePhoto shows.
    public static Bitmap bmCrop, bmScale, bmScaleEffect, bmBlur, bmCropShape, bmCropBlurShape, bmCanvas;
    // The text-on-photo result that ActivityPreview shows.
    public static Bitmap bitmap;
    public static String imgMirrorPath;
    // The foreground placement of the PIP tool at totalSize scale.
    public static Matrix mMatrix;
    public static RectF mRect = new RectF();
    public static ArrayList<PIP> arrMangeSize = new ArrayList<PIP>();
    // Stickers of the sticker screen.
    public static ArrayList<ImageEntity> mImages = new ArrayList<ImageEntity>();
    // Set while an editor renders its result through PhotoSortrView.
    public static boolean flagSave = false, flagFinal = false;
    // 1 once SavePhoto has saved: the editors close when they come back.
    public static int saveFlag = 0;
    // Editors opened so far; every seventh asks for an interstitial.
    public static int intPageCount = 0;

    // Text-on-photo: the layers, the selected one, the background, the frame, the screen width
    // and savedSize over the on-screen canvas side.
    public static ArrayList<Views> arrViews = new ArrayList<Views>();
    public static int viewPos = -1;
    public static Backgrounds template;
    public static Frames frames;
    public static int screenWidth;
    public static float scale = 1;

    // Fonts of Views.textstyle 1, 2, ... (0 is the default font).
    public static String[] arrFonts = {"fonts/FORTE.TTF", "fonts/Lato-Hairline.ttf"};

    // Sticker categories in the order of EditPhoto.setStickersAdapter.
    public static int[] arrTattoo = {R.drawable.sticker_tattoo_1, R.drawable.sticker_tattoo_2, R.drawable.sticker_tattoo_3};
    public static int[] arrSmily = {R.drawable.sticker_smily_1, R.drawable.sticker_smily_2, R.drawable.sticker_smily_3};
    public static int[] arrSymbols = {R.drawable.sticker_symbols_1, R.drawable.sticker_symbols_2, R.drawable.sticker_symbols_3};
    public static int[] arrHair = {R.drawable.sticker_hair_1, R.drawable.sticker_hair_2, R.drawable.sticker_hair_3};
    public static int[] arrHat = {R.drawable.sticker_hat_1, R.drawable.sticker_hat_2, R.drawable.sticker_hat_3};
    public static int[] arrMustache = {R.drawable.sticker_mustache_1, R.drawable.sticker_mustache_2, R.drawable.sticker_mustache_3};
    public static int[] arrTaj = {R.drawable.sticker_taj_1, R.drawable.sticker_taj_2, R.drawable.sticker_taj_3};
    public static int[] arrGlasses = {R.drawable.sticker_glasses_1, R.drawable.sticker_glasses_2, R.drawable.sticker_glasses_3};
    public static int[] arrThugLife = {R.drawable.sticker_thuglife_1, R.drawable.sticker_thuglife_2, R.drawable.sticker_thuglife_3};
    public static int[] arrTextSticker = {R.drawable.sticker_text_1, R.drawable.sticker_text_2, R.drawable.sticker_text_3};
    public static int[] arrStickersImageList = {R.drawable.sticker_tattoo_1, R.drawable.sticker_smily_1, R.drawable.sticker_symbols_1,
            R.drawable.sticker_hair_1, R.drawable.sticker_hat_1, R.drawable.sticker_mustache_1, R.drawable.sticker_taj_1,
            R.drawable.sticker_glasses_1, R.drawable.sticker_thuglife_1, R.drawable.sticker_text_1};
    public static String[] arrStickersNameList = {"Tattoo", "Smiley", "Symbols", "Hair", "Hat", "Mustache", "Crown",
            "Glasses", "Thug life", "Text"};

    // Shape masks of the shape tool: opaque shape on transparent.
    public static int[] arrShape = {R.drawable.shape_1, R.drawable.shape_2, R.drawable.shape_3, R.drawable.shape_4, R.drawable.shape_5};

    public static String[] arrFrames = {"frames/frame1.png", "frames/frame2.png", "frames/frame3.png", "frames/frame4.png"};
    public static String[] arrBackgrounds = {"templates/bg1.jpg", "templates/bg2.jpg", "templates/bg3.jpg", "templates/bg4.jpg"};
    public static String[] arrCollageColorBg = {"#ffffff", "#000000", "#f44336", "#e91e63", "#9c27b0", "#3f51b5",
            "#2196f3", "#00bcd4", "#4caf50", "#ffeb3b", "#ff9800", "#795548"};
    // Under collage/.
    public static String[] arrCollageBg = {"bg_1.png", "bg_2.png", "bg_3.png", "bg_4.png"};

    // Under effects/; arrEffectsPos holds the effect code of each entry (entry 0 is the original).
    public static String[] arrEffectsImages = {"effect_0.png", "effect_1.png", "effect_2.png", "effect_3.png",
            "effect_4.png", "effect_5.png", "effect_6.png", "effect_7.png", "effect_8.png", "effect_9.png",
            "effect_10.png", "effect_11.png", "effect_12.png", "effect_13.png", "effect_14.png", "effect_15.png",
            "effect_16.png", "effect_17.png", "effect_18.png", "effect_19.png", "effect_20.png", "effect_21.png",
            "effect_22.png"};
    public static int[] arrEffectsPos = {0, 3, 4, 5, 6, 12, 13, 15, 16, 18, 101, 102, 103, 104, 105, 107, 108, 109,
            110, 111, 112, 113, 1};

    // Under images/: PIP frame i has a transparent window at arrMangeSize[i], mask i is the shape
    // that the foreground shows through, icon i its thumbnail.
    public static String[] arrPIP = {"pip_frame_1.png", "pip_frame_2.png", "pip_frame_3.png", "pip_frame_4.png",
            "pip_frame_5.png", "pip_frame_6.png", "pip_frame_7.png", "pip_frame_8.png", "pip_frame_9.png", "pip_frame_10.png"};
    public static String[] arrPIPMask = {"pip_mask_1.png", "pip_mask_2.png", "pip_mask_3.png", "pip_mask_4.png",
            "pip_mask_5.png", "pip_mask_6.png", "pip_mask_7.png", "pip_mask_8.png", "pip_mask_9.png", "pip_mask_10.png"};
    public static String[] arrPIPIcon = {"pip_icon_1.png", "pip_icon_2.png", "pip_icon_3.png", "pip_icon_4.png",
            "pip_icon_5.png", "pip_icon_6.png", "pip_icon_7.png", "pip_icon_8.png", "pip_icon_9.png", "pip_icon_10.png"};

    /**
     * The cells of collage template pos, in totalCollageSize units, each with its attach icon at
     * its centre; entry 0 carries the white background. Unknown positions give an empty list.
     */
    public static ArrayList<Collage> getCollageData(int pos) {
        ArrayList<Collage> list = new ArrayList<Collage>();
        switch (pos) {
            case 0:
                cell(list, 0, 0, 500, 1000, "", false);
                cell(list, 500, 0, 500, 1000, "", false);
                break;
            case 1:
                cell(list, 0, 0, 1000, 500, "", true);
                cell(list, 0, 500, 1000, 500, "", true);
                break;
            case 2:
                cell(list, 0, 0, 600, 1000, "", false);
                cell(list, 600, 0, 400, 500, "", false);
                cell(list, 600, 500, 400, 500, "", false);
                break;
            case 3:
                cell(list, 0, 0, 500, 500, "", true);
                cell(list, 500, 0, 500, 500, "", true);
                cell(list, 0, 500, 500, 500, "", true);
                cell(list, 500, 500, 500, 500, "", true);
                break;
            case 4:
                cell(list, 0, 0, 500, 500, "", false);
                cell(list, 500, 0, 500, 500, "", false);
                cell(list, 0, 500, 500, 500, "", false);
                cell(list, 500, 500, 500, 500, "", false);
                cell(list, 300, 300, 400, 400, "mask_circle.png", false);
                break;
            case 5:
                cell(list, 100, 100, 800, 800, "mask_heart.png", false);
                break;
            case 6:
                cell(list, 30, 275, 450, 450, "mask_star.png", false);
                cell(list, 520, 275, 450, 450, "mask_circle.png", false);
                break;
        }
        if (list.size() > 0)
            list.get(0).setBackground("#ffffff");
        return list;
    }

    private static void cell(ArrayList<Collage> list, int x, int y, int width, int height, String sName, boolean flagBorder) {
        Collage c = new Collage();
        c.setX(x);
        c.setY(y);
        c.setWidth(width);
        c.setHeight(height);
        c.setIconWidth(120);
        c.setIconHeight(120);
        c.setIconX(x + (width - 120) / 2);
        c.setIconY(y + (height - 120) / 2);
        c.setsName(sName);
        c.setFlagBorder(flagBorder);
        list.add(c);
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * A new file prefix<time>extension under Pictures/<app name>.
     */
    public static File getPictureFile(Context context, String prefix, String extension) {
        String folder = context.getResources().getString(R.string.app_name);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + extension);
    }

    /**
     * Writes bm as a JPEG picture file (getPictureFile) and asks the media scanner for it; null when
     * it cannot be written.
     */
    public static File savePicture(Context context, Bitmap bm) {
        File file = getPictureFile(context, "IMG_", ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        return file;
    }

    /**
     * Decodes an asset, inSampleSize times smaller on each side; null when it cannot be read.
     */
    public static Bitmap loadImageFromAsset(Context context, String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        try {
            InputStream stream = context.getAssets().open(path);
            Bitmap bm = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            return bm;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes a picture file with the largest power-of-two reduction that keeps it at least
     * reqWidth x reqHeight.
     */
    public static Bitmap calculateInSampleSizeBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight)
            inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes a picture file scaled so that its longer side is size pixels.
     */
    public static Bitmap getBitmap(Context context, String path, int size) {
        return decodeScaled(path, size, false);
    }

    /**
     * Decodes a picture file scaled to the width of the screen.
     */
    public static Bitmap getScaleBitmap(Context context, String path) {
        return decodeScaled(path, context.getResources().getDisplayMetrics().widthPixels, true);
    }

    private static Bitmap decodeScaled(String path, int size, boolean byWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = byWidth ? options.outWidth : Math.max(options.outWidth, options.outHeight);
        if (side <= 0)
            return null;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= size)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        if (bm == null)
            return null;
        float f = (float) size / (byWidth ? bm.getWidth() : Math.max(bm.getWidth(), bm.getHeight()));
        return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * f)),
                Math.max(1, Math.round(bm.getHeight() * f)), true);
    }

    /**
     * A square copy of the centre of bm, as long on each side as its shorter side.
     */
    public static Bitmap bitmapScale(Bitmap bm) {
        int side = Math.min(bm.getWidth(), bm.getHeight());
        int left = (bm.getWidth() - side) / 2, top = (bm.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        new Canvas(square).drawBitmap(bm, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), null);
        return square;
    }

    /**
     * A blurred copy of bm: two box-blur passes each way with a radius held to 1..24.
     */
    public static Bitmap blur(Context context, Bitmap bm, float radius) {
        int r = Math.round(Math.max(1, Math.min(24, radius)));
        int w = bm.getWidth(), h = bm.getHeight();
        int[] p = new int[w * h], tmp = new int[w * h];
        bm.getPixels(p, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            blurRows(p, tmp, w, h, r);
            blurRows(tmp, p, h, w, r);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(p, 0, w, 0, 0, w, h);
        return out;
    }

    // Averages each row of src (w x h) over 2r+1 pixels, edges repeated, and writes it
    // transposed into dst (h x w), so two calls blur both ways.
    private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int[] sum = new int[4];
            for (int i = -r; i <= r; i++)
                add(sum, src[row + Math.min(w - 1, Math.max(0, i))], 1);
            for (int x = 0; x < w; x++) {
                int half = div / 2;
                dst[x * h + y] = ((sum[0] + half) / div << 24) | ((sum[1] + half) / div << 16)
                        | ((sum[2] + half) / div << 8) | (sum[3] + half) / div;
                add(sum, src[row + Math.min(w - 1, x + r + 1)], 1);
                add(sum, src[row + Math.max(0, x - r)], -1);
            }
        }
    }

    private static void add(int[] sum, int c, int sign) {
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * ((c >> 16) & 0xff);
        sum[2] += sign * ((c >> 8) & 0xff);
        sum[3] += sign * (c & 0xff);
    }

    /**
     * Views.gravity (0 left, 1 centre, 2 right) as a Gravity value.
     */
    public static int setGravity(int gravity) {
        if (gravity == 1)
            return Gravity.CENTER_HORIZONTAL;
        else if (gravity == 2)
            return Gravity.RIGHT;
        return Gravity.LEFT;
    }

    /**
     * Gives tv the font of layer i: textstyle 0 the default font, n the font arrFonts[n - 1].
     */
    public static void setFontStyle(Context context, TextView tv, int i) {
        int style = arrViews.get(i).getTextstyle();
        if (style == 0)
            tv.setTypeface(Typeface.DEFAULT);
        else
            tv.setTypeface(Typeface.createFromAsset(context.getAssets(), arrFonts[style - 1]));
    }

    /**
     * Paints the background on view: templatetype 0 a colour, 1 an asset picture, 2 a picture
     * file; a picture is blurred when flagBlur is set.
     */
    public static void setBackground(Context context, Backgrounds template, View view) {
        if (template.getTemplatetype() == 0) {
            view.setBackgroundColor(Integer.parseInt(template.getTemplate()));
            return;
        }
        Bitmap bm;
        if (template.getTemplatetype() == 1)
            bm = loadImageFromAsset(context, template.getTemplate(), 1);
        else
            bm = calculateInSampleSizeBitmap(template.getTemplate(), reqWidth, reqHeight);
        if (bm == null)
            return;
        if (template.isFlagBlur())
            bm = blur(context, bm, bm.getWidth() / 25f);
        view.setBackground(new BitmapDrawable(context.getResources(), bm));
    }

    /**
     * Shows frames/frame<frameindex>.png on imageView, tinted by framecolor (white keeps it as it
     * is) at frameopacity, or nothing when the frame is off.
     */
    public static void setFrame(Context context, Frames frames, ImageView imageView) {
        Bitmap bm = frames.isFrame() ? loadImageFromAsset(context, "frames/frame" + frames.getFrameindex() + ".png", 1) : null;
        if (bm == null) {
            imageView.setImageDrawable(null);
            return;
        }
        Bitmap tinted = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(frames.getFramecolor(), PorterDuff.Mode.MULTIPLY));
        paint.setAlpha(frames.getFrameopacity());
        new Canvas(tinted).drawBitmap(bm, 0, 0, paint);
        imageView.setImageBitmap(tinted);
    }

    /**
     * Applies the selected layer's stroke to its text view. The stroke width follows the text
     * size (a twentieth of it, at least 1; CustomTextView draws it over the fill, so a wider one
     * would hide thin letters), so it is set again whenever the size changes.
     */
    public static void setStroke() {
        Views layer = arrViews.get(viewPos);
        CustomTextView tv = layer.getTv();
        tv.setStroke(layer.isTextstroke());
        if (layer.isTextstroke()) {
            layer.setTextstrokesize(Math.max(1, layer.getTextsize() / 20));
            tv.setStrokeWidth(layer.getTextstrokesize());
            tv.setStrokeColor(layer.getTextstrokecolor());
        } else {
            tv.setStrokeWidth(0);
            tv.setStrokeColor(0);
        }
        tv.invalidate();
    }

    /**
     * Applies the selected layer's shadow (on or off, size and colour) to its text view.
     */
    public static void setShadow() {
        Views layer = arrViews.get(viewPos);
        CustomTextView tv = layer.getTv();
        tv.setShadow(layer.isTextshadow());
        tv.setShadowWidth(layer.isTextshadow() ? layer.getTextshadowsize() : 0);
        tv.setShadowColor(layer.isTextshadow() ? layer.getTextshadowcolor() : 0);
        tv.invalidate();
    }
}
