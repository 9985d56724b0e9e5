/*
 * Drives the picture-in-picture flow. Before each test, a 400x400 picture, red on top and blue
 * below, is loaded into Const.bmScale as MainActivity loads it for category 1. open() passes it
 * through PreviewImage into PIPPhoto; the tests then tap frames and effects, move the blur bar and
 * save, checking PIPPhoto's and Const's static bitmaps and values. AsyncTasks run inline so their
 * results exist before each assertion.
 */
package com.evvelix.picsart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.evvelix.picsart.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipTest {

    // A picked picture, red above and blue below, loaded as MainActivity loads it for PIP
    @Before
    public void pick() throws Exception {
        // Runs every AsyncTask on the calling thread, so loads and effects finish before the next
        // line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        Paint p = new Paint();
        p.setColor(Color.RED);
        // Red covers rows 0 to 199; the blue fill shows below.
        c.drawRect(0, 0, 400, 200, p);
        MainActivity.cat = 1;
        Const.saveFlag = 0;
        SavePhoto.flagStickers = false;
        // Reads the saved file back, scaled against Const.totalSize, into the static foreground
        // that PIPPhoto starts from.
        Const.bmScale = Const.getBitmap(RuntimeEnvironment.getApplication(), save(b, "pick").getPath(), Const.totalSize);
    }

    static File save(Bitmap b, String name) throws Exception {
        // Writes the bitmap as a PNG in the app's files directory and returns that file, whose
        // path or Uri feeds the screens under test.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static PIPPhoto open() {
        // Done on the preview must finish it and start PIPPhoto; that intent then builds the
        // PIPPhoto under test.
        PreviewImage preview = Robolectric.buildActivity(PreviewImage.class).setup().get();
        preview.findViewById(R.id.rl_done).performClick();
        assertTrue(preview.isFinishing());
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(PIPPhoto.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PIPPhoto.class, next).setup().get();
    }

    static void tap(View list, int i) {
        ((ViewGroup) list).getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void slide(SeekBar sb, float f) {
        // Lets pending main-looper work run before the touches. x maps f onto the track between
        // the paddings: f = 0 is the left end, f = 1 the right.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        float x = sb.getPaddingLeft() + f * (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight());
        // A down and an up at the same x, 10 ms apart, move the bar to that point.
        sb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        sb.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    static int effect(int code) {
        // Returns the first list position whose effect code matches, so a code can be found
        // wherever it sits in Const.arrEffectsPos.
        for (int i = 0; ; i++)
            if (Const.arrEffectsPos[i] == code)
                return i;
    }

    @Test
    public void framedBlurredWithEffectAndSaved() {
        PIPPhoto pip = open();
        // Picks the frame at position 3 and moves the blur bar to the middle, which gives about 12
        // within 1.
        tap(pip.findViewById(R.id.ll_mask_list), 3);
        slide((SeekBar) pip.findViewById(R.id.sb_blur), 0.5f);
        assertEquals(12, PIPPhoto.intBlur, 1);
        pip.findViewById(R.id.txt_effect).performClick();
        pip.findViewById(R.id.rl_background1).performClick();
        tap(pip.findViewById(R.id.ll_effect_list), effect(105));
        // With the background side chosen, effect 105 must make the background differ from the
        // plain blur.
        assertFalse(PIPPhoto.bmBackgroundTemp.sameAs(Const.bmBlur));

        pip.findViewById(R.id.rl_done).performClick();
        Intent save = shadowOf(pip).getNextStartedActivity();
        assertEquals(SavePhoto.class.getName(), save.getComponent().getClassName());
        Robolectric.buildActivity(SavePhoto.class, save).setup();
        Bitmap out = Const.bmCanvas;
        // The saved canvas is a Const.totalSize square.
        assertEquals(Const.totalSize, out.getWidth());
        assertEquals(Const.totalSize, out.getHeight());
        // in frame 4's window (98,212 412x334) the fitted foreground's red top lies where the
        // background is the grey of its blue half
        int in = out.getPixel(250, 340);
        assertTrue(Integer.toHexString(in), Color.red(in) > 200 && Color.blue(in) < 60);
        int bg = out.getPixel(20, 600);
        // The background there must be grey, with red and blue within 8 of each other.
        assertEquals(Color.red(bg), Color.blue(bg), 8);
    }

    // an effect that the foreground has taken still applies when the background takes it
    @Test
    public void sameEffectForBothSides() {
        PIPPhoto pip = open();
        pip.findViewById(R.id.txt_effect).performClick();
        View effects = pip.findViewById(R.id.ll_effect_list);
        tap(effects, effect(105));
        // The foreground takes effect 105 first, so it must differ from the plain scaled picture.
        assertFalse(Const.bmScaleEffect.sameAs(Const.bmScale));
        pip.findViewById(R.id.rl_background1).performClick();
        // Switching to the background marks position 0 of the effect list as selected again.
        assertEquals(View.VISIBLE, ((ViewGroup) effects).getChildAt(0).findViewById(R.id.vw_selected).getVisibility());
        tap(effects, effect(105));
        // Choosing 105 again, now for the background, must still change the background.
        assertFalse(PIPPhoto.bmBackgroundTemp.sameAs(Const.bmBlur));
    }

    @Test
    public void newForegroundComesBackThroughPreview() throws Exception {
        // Built without an intent, so only the state left by pick() is present.
        ActivityController<PIPPhoto> controller = Robolectric.buildActivity(PIPPhoto.class).setup();
        PIPPhoto pip = controller.get();
        pip.findViewById(R.id.rl_select_backgroung_image).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the second entry of the dialog's list. The test answers the activity it starts
        // with a 300x200 green picture.
        items.performItemClick(null, 1, 1);
        Bitmap green = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ShadowActivity s = shadowOf(pip);
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(save(green, "green"))));
        Intent next = s.getNextStartedActivity();
        // The picked picture goes to PreviewImage with flagChange set.
        assertTrue(next.getBooleanExtra("flagChange", false));
        PreviewImage preview = Robolectric.buildActivity(PreviewImage.class, next).setup().get();
        preview.findViewById(R.id.rl_done).performClick();
        assertTrue(preview.isFinishing());
        // In change mode, done finishes the preview without starting anything; the result reaches
        // PIPPhoto when it resumes.
        assertEquals(null, shadowOf(preview).getNextStartedActivity());
        controller.pause().resume();
        // Idling lets the work started on resume finish. The changed bitmap must then become the
        // foreground and show green in its effect copy.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(PIPPhoto.bmChange, Const.bmScale);
        assertEquals(Color.GREEN, Const.bmScaleEffect.getPixel(10, 10));
    }

    @Test
    public void blurStaysWithin1To24() {
        PIPPhoto pip = open();
        SeekBar sb = (SeekBar) pip.findViewById(R.id.sb_blur);
        slide(sb, 0);
        // The ends of the bar give exactly 1 and 24.
        assertEquals(1, PIPPhoto.intBlur, 0);
        slide(sb, 1);
        assertEquals(24, PIPPhoto.intBlur, 0);
    }

    @Test
    public void frameChangeMovesTheWindowAndItsPicture() {
        PIPPhoto pip = open();
        View list = pip.findViewById(R.id.ll_mask_list);
        // Choosing position 5 must mark it selected and move the window.
        tap(list, 5);
        assertEquals(View.VISIBLE, ((ViewGroup) list).getChildAt(5).findViewById(R.id.vw_selected).getVisibility());
        View window = pip.findViewById(R.id.rl_shape);
        // Frame geometry is given on a 612 px square and scaled to 320 px with integer division: x
        // 263 gives 137, width 268 gives 140, height 267 gives 139.
        int w = 268 * 320 / 612, h = 267 * 320 / 612;
        assertEquals(263 * 320 / 612, window.getX(), 0);
        assertEquals(w, window.getWidth());
        assertEquals(h, window.getHeight());
        assertEquals(w, PIPPhoto.mRect.width(), 0);
        // the 612 px square picture fits the window, centred
        float[] centre = {306, 306};
        // Mapping the picture's centre through the matrix must land at the window's centre, (70,
        // 69.5), within 1.
        PIPPhoto.mMatrix.mapPoints(centre);
        assertEquals(w / 2f, centre[0], 1);
        assertEquals(h / 2f, centre[1], 1);
        // drawn cut by the frame's mask: nothing in its transparent corner
        Bitmap drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        pip.findViewById(R.id.image).draw(new Canvas(drawn));
        // The corner at (1, 1) falls where the mask is transparent, while the centre is fully
        // opaque.
        assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));
        assertEquals(255, Color.alpha(drawn.getPixel(w / 2, h / 2)));
    }
}
