/*
 * Robolectric tests for the PhotoBlur screen. Each test sets static fields of MainActivity, Const,
 * SavePhoto and PhotoBlur, using a 300x300 yellow-and-blue picture, and then launches PhotoBlur.
 * It drives the screen's views and reads back either the bitmap shown in img_frame or the static
 * results the screen leaves behind. The screen reads these statics when it is created, so open
 * must assign them all before buildActivity.
 */
package com.evvelix.picsart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evvelix.picsart.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeTest {

    PhotoBlur shape;

    /**
     * Returns the bitmap now drawn in the preview frame. The cast assumes the ImageView holds a
     * BitmapDrawable and throws ClassCastException otherwise.
     */
    Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) shape.findViewById(R.id.img_frame)).getDrawable()).getBitmap();
    }

    /**
     * Clicks the first child of the i-th entry in a list such as the shape or colour strip. An
     * index past the end makes getChildAt return null, so the chained call throws.
     */
    void tap(int list, int i) {
        ((ViewGroup) ((ViewGroup) shape.findViewById(list)).getChildAt(i)).getChildAt(0).performClick();
    }

    SeekBar bar(int id) {
        return (SeekBar) shape.findViewById(id);
    }

    @Before
    public void open() {
        // Makes AsyncTask work run inline on the calling thread, so any rendering the screen
        // starts in the background has finished by the time a click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap crop = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(crop);
        c.drawColor(Color.BLUE);
        Paint p = new Paint();
        p.setColor(Color.YELLOW);
        // The left half is yellow and the right half blue, so a blur, shape or effect changes
        // visible pixels instead of acting on one flat colour.
        c.drawRect(0, 0, 150, 300, p);
        MainActivity.cat = 2;
        Const.saveFlag = 0;
        SavePhoto.flagStickers = false;
        PhotoBlur.posSelectedShape = 0;
        Const.bmCropShape = crop;
        // A separate mutable copy for the blurred layer, so the test never hands the screen the
        // same Bitmap object for both roles.
        Const.bmCropBlurShape = crop.copy(Bitmap.Config.ARGB_8888, true);
        // setup runs create, start and resume, so every static above must already be set.
        shape = Robolectric.buildActivity(PhotoBlur.class).setup().get();
    }

    // Each control of the screen changes the preview; Done renders at the crop's size for SavePhoto
    @Test
    public void controlsChangePreviewAndDoneSaves() {
        int colour = 0;
        // Finds the first colour entry that differs, ignoring case, from the current
        // PhotoBlur.strColor. Tapping index other then really changes the colour. If entry 0
        // already differs, other stays 0.
        while (Const.arrCollageColorBg[colour].equalsIgnoreCase(PhotoBlur.strColor))
            colour++;
        final int other = colour;
        final int grey = PipTest.effect(105);

        // The loop below runs these controls in order on one activity, so each control acts on the
        // state the earlier ones left behind.
        Runnable[] controls = {
                () -> tap(R.id.ll_shape_list, 1),
                () -> PipTest.slide(bar(R.id.sb_shape_size), 0.3f),
                () -> PipTest.slide(bar(R.id.sb_blur), 1),
                () -> {
                    shape.findViewById(R.id.txt_stroke).performClick();
                    PipTest.slide(bar(R.id.sb_stroke), 0.5f);
                },
                () -> tap(R.id.ll_color_list, other),
                () -> {
                    shape.findViewById(R.id.txt_effect).performClick();
                    PipTest.tap(shape.findViewById(R.id.ll_effect_list), grey);
                },
                () -> {
                    shape.findViewById(R.id.rl_background1).performClick();
                    PipTest.tap(shape.findViewById(R.id.ll_effect_list), grey);
                },
        };
        for (int i = 0; i < controls.length; i++) {
            Bitmap before = shown();
            controls[i].run();
            // sameAs compares pixels, so the check fails for any control that leaves the preview
            // unchanged, and i names which control that was.
            assertFalse("control " + i, before.sameAs(shown()));
        }

        // Done starts SavePhoto. The result left in Const.bmCanvas must be 300 wide, the crop's
        // size rather than the on-screen preview size.
        shape.findViewById(R.id.rl_done).performClick();
        Intent save = shadowOf(shape).getNextStartedActivity();
        assertEquals(SavePhoto.class.getName(), save.getComponent().getClassName());
        assertEquals(300, Const.bmCanvas.getWidth());
    }

    // A new foreground picked while the background's tab is shown keeps the foreground's effect
    @Test
    public void newForegroundKeepsItsEffect() throws Exception {
        // Applies the effect to the foreground first, then switches to the background tab before
        // picking a new picture.
        shape.findViewById(R.id.txt_effect).performClick();
        PipTest.tap(shape.findViewById(R.id.ll_effect_list), PipTest.effect(105));
        shape.findViewById(R.id.rl_background1).performClick();
        shape.findViewById(R.id.rl_select_backgroung_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Bitmap green = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        shape.onActivityResult(PhotoBlur.REQUEST_CODE_CROP_IMAGE, Activity.RESULT_OK,
                new Intent().putExtra("image-path", PipTest.save(green, "green").getPath()));
        // Runs the main-thread work posted after the result, so bmForegroundTemp is up to date
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        int px = PhotoBlur.bmForegroundTemp.getPixel(150, 150);
        // A pure green pixel has red 0 and green 255. Red and green within 8 of each other
        // therefore shows the new picture did not reach the foreground unchanged, but went through
        // the effect picked before.
        assertEquals(Color.red(px), Color.green(px), 8);
    }
}
