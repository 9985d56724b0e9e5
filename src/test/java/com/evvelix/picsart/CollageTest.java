/*
 * Drives the collage screens under Robolectric with native graphics, so real pixels can be read
 * back. open picks a template in the list screen and starts the editor with the intent that the
 * list screen fires. attach feeds a one-colour picture into one cell through the gallery result
 * and then the crop result. The tests then check the saved canvas, touch selection on shaped
 * cells, and switching an effect off. setUp resets the shared statics first, because the screens
 * keep them between tests.
 */
package com.evvelix.picsart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evvelix.picsart.utils.Collage;
import com.evvelix.picsart.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    /**
     * Indexed by cell position; template 4 has five cells, the most any test uses.
     */
    static final int[] CELLS = {R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4, R.id.rl_5};
    static final int[] ATTACH = {R.id.rl_attach_1, R.id.rl_attach_2, R.id.rl_attach_3, R.id.rl_attach_4, R.id.rl_attach_5};

    @Before
    public void setUp() {
        // Runs paused AsyncTasks on the calling thread, so their results are in place when a click
        // or result call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity.cat = 4;
        // A 1 left over from a save would make the editors close when they come back.
        Const.saveFlag = 0;
        SavePhoto.flagStickers = false;
    }

    // The template list's entry at pos opens PhotoCollage on it
    static PhotoCollage open(int pos) {
        PhotoCollageList list = Robolectric.buildActivity(PhotoCollageList.class).setup().get();
        GridView gv = (GridView) list.findViewById(R.id.gv_collage_list);
        assertTrue(gv.getAdapter().getCount() > pos);
        // The editor must receive the clicked position as CollagePosition, or it would open a
        // different template.
        gv.performItemClick(gv.getChildAt(pos), pos, pos);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(pos, next.getIntExtra("CollagePosition", -1));
        return Robolectric.buildActivity(PhotoCollage.class, next).setup().get();
    }

    // A picture of one colour, picked in the gallery for cell i and returned by the crop
    static void attach(PhotoCollage pc, int i, int colour) throws Exception {
        // The picture is not square, but the crop request must still take the cell's own aspect,
        // for example 400 by 400 for the circle cell of template 4.
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        File f = PipTest.save(b, "pick" + i);
        pc.findViewById(ATTACH[i]).performClick();
        ShadowActivity s = shadowOf(pc);
        // The gallery result hands back the file, and then the editor asks for a crop. The crop
        // result returns the same image-path, so the cell gets the picked file uncropped. Idling
        // the main looper lets posted work finish.
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Intent crop = s.getNextStartedActivity();
        Collage cell = PhotoCollage.arrCollage.get(i);
        assertEquals(cell.getWidth(), crop.getIntExtra("aspectX", 0));
        assertEquals(cell.getHeight(), crop.getIntExtra("aspectY", 0));
        s.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", crop.getStringExtra("image-path")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static int shownCentre(PhotoCollage pc, int i) {
        // Casts to BitmapDrawable, so the cell must already show a picture.
        return centre(((BitmapDrawable) pc.findViewById(CELLS[i]).getBackground()).getBitmap());
    }

    static boolean touch(View v, float x, float y) {
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void fiveCellsFilledColouredAndSaved() throws Exception {
        PhotoCollage pc = open(4);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
        for (int i = 0; i < 5; i++)
            attach(pc, i, colours[i]);
        ((ViewGroup) ((ViewGroup) pc.findViewById(R.id.ll_bg_color_list)).getChildAt(2)).getChildAt(0).performClick();
        assertEquals(Color.parseColor(Const.arrCollageColorBg[2]), ((ColorDrawable) pc.findViewById(R.id.rl_main).getBackground()).getColor());
        pc.findViewById(R.id.txt_effect).performClick();
        // Effect 105 is tapped without choosing a cell; the checks below expect only cell 4, the
        // last one attached, to change.
        PipTest.tap(pc.findViewById(R.id.ll_effect_list), PipTest.effect(105));

        pc.findViewById(R.id.rl_done).performClick();
        Intent save = shadowOf(pc).getNextStartedActivity();
        assertEquals(SavePhoto.class.getName(), save.getComponent().getClassName());
        Bitmap out = Const.bmCanvas;
        // The canvas is totalCollageSize (1000) wide, so cell units are pixels. Cell 4's centre is
        // (300 + 200, 300 + 200) = (500, 500), which is covered only by the circle cell. Cell 0's
        // centre, (250, 250), lies outside it.
        assertEquals(Const.totalCollageSize, out.getWidth());
        for (int i = 0; i < 5; i++) {
            Collage c = PhotoCollage.arrCollage.get(i);
            int px = out.getPixel(c.getX() + c.getWidth() / 2, c.getY() + c.getHeight() / 2);
            if (i < 4)
                assertEquals("cell " + i, colours[i], px);
            else
                assertNotEquals(colours[i], px);
        }
    }

    @Test
    public void touchOnTransparentPartSelectsNothing() {
        PhotoCollage pc = open(6);
        View star = pc.findViewById(R.id.rl_1), circle = pc.findViewById(R.id.rl_2);
        // In template 6, cell 0 is the star and cell 1 is the circle.
        assertTrue(touch(circle, circle.getWidth() / 2, circle.getHeight() / 2));
        assertEquals(1, pc.posSelectedShape);
        // The corner (1, 1) is transparent in the star mask, so the touch is refused and the
        // circle stays selected.
        assertFalse(touch(star, 1, 1));
        assertEquals(1, pc.posSelectedShape);
        assertTrue(touch(star, star.getWidth() / 2, star.getHeight() / 2));
        assertEquals(0, pc.posSelectedShape);
    }

    @Test
    public void effectZeroReturnsToTheOriginal() throws Exception {
        PhotoCollage pc = open(0);
        attach(pc, 1, Color.RED);
        View list = pc.findViewById(R.id.ll_effect_list);
        PipTest.tap(list, PipTest.effect(105));
        assertNotEquals(Color.RED, shownCentre(pc, 1));
        // Entry 0 of the effect list is the original, so it clears flagEffect and brings back the
        // red.
        PipTest.tap(list, 0);
        assertFalse(PhotoCollage.arrCollage.get(1).isFlagEffect());
        assertEquals(Color.RED, shownCentre(pc, 1));
    }
}
