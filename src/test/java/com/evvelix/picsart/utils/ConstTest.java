/*
 * Robolectric tests, run with native graphics so that pixel reads are real, that check the
 * effects, the blur, the backgrounds, the frames, the text styling and the bundled art of the
 * editor. They drive ActivityMain through its onClick(id, position) entry point and then read the
 * results from Const's static state: arrViews with the selected index viewPos, template and
 * frames. Some steps set that static state first, so that the next onClick picks it up. The effect
 * helper clears a layer's flag, starts the effect task and polls the main looper until the flag
 * comes back.
 */
package com.evvelix.picsart.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.evvelix.picsart.ActivityMain;
import com.evvelix.picsart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConstTest {

    // Picks the effect list entry of code on the image layer and waits for its task.
    private Bitmap effect(ActivityMain a, int code) throws Exception {
        Views layer = Const.arrViews.get(Const.viewPos);
        // Clears the flag first, so that the wait below ends on this effect's task and not on a
        // flag left set by an earlier one.
        layer.setFlagEffect(false);
        int index = 0;
        while (Const.arrEffectsPos[index] != code) index++;
        a.onClick(R.id.ll_effect_list, index);
        // Polls at most 500 times with a 10 ms sleep, about 5 seconds, and idles the main looper
        // each time so that posted callbacks run. A timeout does not fail here: the layer's
        // current bitmap is returned anyway.
        for (int i = 0; i < 500 && !layer.isFlagEffect(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return layer.getImagebitmapeffect();
    }

    @Test
    public void effectsOfAnImageLayerAreComputedPerPixel() throws Exception {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Bitmap bm = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bm.setPixel(0, 0, Color.rgb(200, 100, 50));
        bm.setPixel(1, 0, Color.rgb(10, 20, 250));
        a.addView(1, bm);

        // luminance 124.2 and 43.2; sepia adds depth 10 times 1.5, 0.6, 0.12
        Bitmap grey = effect(a, 105);
        assertEquals(Color.rgb(124, 124, 124), grey.getPixel(0, 0));
        assertEquals(Color.rgb(43, 43, 43), grey.getPixel(1, 0));
        Bitmap sepia = effect(a, 107);
        assertEquals(Color.rgb(139, 130, 125), sepia.getPixel(0, 0));
        assertEquals(Color.rgb(58, 49, 44), sepia.getPixel(1, 0));
        // The source bitmap keeps its first pixel, so the effects above were drawn into separate
        // bitmaps.
        assertEquals(Color.rgb(200, 100, 50), bm.getPixel(0, 0));

        Bitmap px = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        px.setPixel(0, 0, Color.rgb(200, 100, 50));
        ImageEffects fx = new ImageEffects();
        assertEquals(Color.rgb(156, 39, 9), fx.applyBlackFilter(px).getPixel(0, 0));
        assertEquals(Color.rgb(200, 100, 83), fx.applyBoostEffect(px, 3, 67).getPixel(0, 0));
        // The expected values agree with each channel plus 80, held at 255: 280 becomes 255, 180
        // stays 180 and 130 stays 130.
        assertEquals(Color.rgb(255, 180, 130), fx.applyBrightnessEffect(px, 80).getPixel(0, 0));
        // The expected values agree with 255·(v/255)^(1/1.8): 200 gives 222.8, so 223.
        assertEquals(Color.rgb(223, 152, 103), fx.applyGammaEffect(px, 1.8, 1.8, 1.8).getPixel(0, 0));
        // Cyan has no red, so red falls to 0, while green and blue, which are 255 in cyan, keep
        // their values.
        assertEquals(Color.rgb(0, 100, 50), fx.applyShadingFilter(px, Color.CYAN).getPixel(0, 0));
        assertEquals(Color.rgb(36, 148, 48), fx.applyTintEffect(px, 100).getPixel(0, 0));
    }

    @Test
    public void blurRadiusIsHeldWithin1To24() {
        Bitmap edge = Bitmap.createBitmap(61, 61, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.BLACK);
        // Columns 0 to 29 are white and the rest are black. Pixel (40, 30) lies 11 columns past
        // the edge.
        new Canvas(edge).drawRect(0, 0, 30, 61, white());
        // A radius of 100 gives the same bitmap as 24, and 0 the same as 1, so requests are held
        // at the ends of that range.
        assertTrue(Const.blur(null, edge, 100).sameAs(Const.blur(null, edge, 24)));
        assertTrue(Const.blur(null, edge, 0).sameAs(Const.blur(null, edge, 1)));
        // Radius 1 reaches only neighbouring columns, so x = 40 stays black. Radius 24 reaches the
        // white columns and lightens it.
        assertEquals(Color.BLACK, Const.blur(null, edge, 1).getPixel(40, 30));
        assertNotEquals(Color.BLACK, Const.blur(null, edge, 24).getPixel(40, 30));
    }

    private static Paint white() {
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        return p;
    }

    @Test
    public void backgroundTypesAndFrameOnAndOff() throws Exception {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View main = a.findViewById(R.id.rl_main_view);
        // Before any template is chosen, the main view has a plain white ColorDrawable.
        assertEquals(Color.WHITE, ((ColorDrawable) main.getBackground()).getColor());

        a.onClick(R.id.img_template, 2); // templates/bg2.jpg
        Bitmap sharp = ((BitmapDrawable) main.getBackground()).getBitmap();
        assertEquals(160, sharp.getWidth());
        // Blurring the background replaces its bitmap with one that differs from the sharp
        // template.
        a.onClick(R.id.img_blur_bg, 0);
        assertFalse(((BitmapDrawable) main.getBackground()).getBitmap().sameAs(sharp));

        // Writes a 20×20 solid red PNG into the app's files directory, to serve as a background
        // picked from a file.
        File f = new File(a.getFilesDir(), "bg.png");
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        FileOutputStream out = new FileOutputStream(f);
        out.write(png.toByteArray());
        out.close();
        // The template fields are set before the click, because img_template_btn reads
        // Const.template to decide how to build the background.
        Const.template.setFlagBlur(false);
        Const.template.setTemplatetype(2);
        Const.template.setTemplate(f.getPath());
        a.onClick(R.id.img_template_btn, f.getPath());
        assertEquals(Color.RED, ((BitmapDrawable) main.getBackground()).getBitmap().getPixel(5, 5));

        ImageView iv = (ImageView) a.findViewById(R.id.iv_frame);
        a.onClick(R.id.ll_frame_list, 2); // frames/frame1.png, white tint keeps it
        Bitmap frame = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // Column 4 lies in the frame's light grey border (224) and the centre is fully
        // transparent, so a picture shows through it.
        assertEquals(Color.rgb(224, 224, 224), frame.getPixel(4, 128));
        assertEquals(0, Color.alpha(frame.getPixel(128, 128)));
        Const.frames.setFramecolor(Color.RED);
        // Position -1 redraws the current frame with the newly set framecolor. The test then
        // expects strong red with no green or blue.
        a.onClick(R.id.ll_frame_list, -1);
        int tinted = ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(4, 128);
        assertTrue(Color.red(tinted) > 200 && Color.green(tinted) == 0 && Color.blue(tinted) == 0);
        a.onClick(R.id.ll_frame_list, 1);
        // Position 1 takes the frame away, which leaves the frame view with no drawable.
        assertNull(iv.getDrawable());
    }

    @Test
    public void textLayerGravityFontAndStroke() {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Adds a text layer, which becomes the one at Const.viewPos, read on the next line.
        a.onClick(R.id.btn_add_text, 0);
        Views layer = Const.arrViews.get(Const.viewPos);
        // Gravity codes 0, 1 and 2 map to left, centre and right.
        assertEquals(Gravity.LEFT, Const.setGravity(0));
        assertEquals(Gravity.CENTER_HORIZONTAL, Const.setGravity(1));
        assertEquals(Gravity.RIGHT, Const.setGravity(2));

        layer.setTextstyle(1);
        Const.setFontStyle(a, layer.getTv(), Const.viewPos);
        assertNotEquals(Typeface.DEFAULT, layer.getTv().getTypeface());
        layer.setTextstyle(0);
        Const.setFontStyle(a, layer.getTv(), Const.viewPos);
        // Style 0 goes back to Typeface.DEFAULT, so switching styles also undoes a custom font.
        assertEquals(Typeface.DEFAULT, layer.getTv().getTypeface());

        layer.setTextstroke(true);
        layer.setTextsize(40);
        Const.setStroke();
        // Both expectations agree with the text size divided by 20: 40 gives 2 and 120 gives 6.
        assertEquals(2, layer.getTextstrokesize());
        layer.setTextsize(120);
        Const.setStroke();
        assertEquals(6, layer.getTextstrokesize());
    }

    @Test
    public void templatesAndListedArtFitTheirCallers() {
        Context c = RuntimeEnvironment.getApplication();
        Set<Integer> counts = new HashSet<Integer>();
        boolean bordered = false, shaped = false;
        // Walks the templates until getCollageData returns an empty list. This depends on an empty
        // list past the last template.
        for (int pos = 0; !Const.getCollageData(pos).isEmpty(); pos++) {
            ArrayList<Collage> cells = Const.getCollageData(pos);
            counts.add(cells.size());
            // The first cell carries the template's background as a colour string beginning with
            // "#".
            assertTrue(cells.get(0).getBackground().startsWith("#"));
            for (Collage cell : cells) {
                // Every cell must lie inside the square totalCollageSize on each side.
                assertTrue(cell.getX() >= 0 && cell.getX() + cell.getWidth() <= Const.totalCollageSize);
                assertTrue(cell.getY() >= 0 && cell.getY() + cell.getHeight() <= Const.totalCollageSize);
                bordered |= cell.isFlagBorder();
                // A non-empty sName marks a shaped cell. Its mask must be transparent at the
                // corner and opaque at the centre.
                if (!cell.getsName().equals("")) {
                    shaped = true;
                    Bitmap mask = Const.loadImageFromAsset(c, "collage/" + cell.getsName(), 1);
                    assertEquals(0, Color.alpha(mask.getPixel(0, 0)));
                    assertEquals(255, Color.alpha(mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2)));
                }
            }
        }
        // The set of cell counts must include 1 to 5, and at least one cell must be bordered and
        // one shaped.
        assertTrue(counts.containsAll(java.util.Arrays.asList(1, 2, 3, 4, 5)) && bordered && shaped);

        // each PIP frame is open at the window (w, h, x, y) PIPPhoto gives it; its mask is opaque there
        int[][] windows = {{172, 156, 248, 375}, {340, 340, 195, 163}, {351, 221, 192, 208}, {412, 334, 98, 212},
                {253, 358, 180, 166}, {268, 267, 263, 273}, {365, 414, 115, 187}, {289, 456, 158, 146},
                {399, 398, 98, 202}, {380, 382, 111, 218}};
        // Runs over arrPIP, which is matched row by row with windows. More than ten PIP entries
        // would run past windows.
        for (int i = 0; i < Const.arrPIP.length; i++) {
            int[] w = windows[i];
            Bitmap frame = Const.loadImageFromAsset(c, "images/" + Const.arrPIP[i], 1);
            // s turns totalSize coordinates into this asset's pixels. For window 0 the centre is
            // (248 + 172/2, 375 + 156/2) = (334, 453) before scaling. The halves use integer
            // division.
            float s = (float) frame.getWidth() / Const.totalSize;
            assertEquals(0, Color.alpha(frame.getPixel((int) ((w[2] + w[0] / 2) * s), (int) ((w[3] + w[1] / 2) * s))));
            assertNotNull(Const.loadImageFromAsset(c, "images/" + Const.arrPIPIcon[i], 1));
            Bitmap mask = Const.loadImageFromAsset(c, "images/" + Const.arrPIPMask[i], 1);
            assertEquals(255, Color.alpha(mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2)));
        }
        int[][] drawables = {Const.arrTattoo, Const.arrSmily, Const.arrSymbols, Const.arrHair, Const.arrHat, Const.arrMustache,
                Const.arrTaj, Const.arrGlasses, Const.arrThugLife, Const.arrTextSticker, Const.arrStickersImageList, Const.arrShape};
        for (int[] list : drawables)
            for (int id : list)
                assertNotNull(BitmapFactory.decodeResource(c.getResources(), id));
        // The two arrays run in parallel: the effect helper uses a list position as an index into
        // arrEffectsPos.
        assertEquals(Const.arrEffectsImages.length, Const.arrEffectsPos.length);
        for (String name : Const.arrEffectsImages)
            assertNotNull(Const.loadImageFromAsset(c, "effects/" + name, 1));
        for (String name : Const.arrCollageBg)
            assertNotNull(Const.loadImageFromAsset(c, "collage/" + name, 1));
        // Frame and background assets are named by a 1-based index, up to the array's length.
        for (int i = 1; i <= Const.arrFrames.length; i++)
            assertNotNull(Const.loadImageFromAsset(c, "frames/frame" + i + ".png", 1));
        for (int i = 1; i <= Const.arrBackgrounds.length; i++)
            assertNotNull(Const.loadImageFromAsset(c, "templates/bg" + i + ".jpg", 1));
    }
}
