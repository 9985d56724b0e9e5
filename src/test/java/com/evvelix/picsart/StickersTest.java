/*
 * Robolectric tests for sticker layers, both on EditPhoto and in PhotoSortrView alone. Stickers
 * are added through the drawer menus into the shared list Const.mImages. They are then dragged,
 * pinched and turned with synthetic multi-touch events, and SavePhoto writes them into a file
 * whose pixels are checked against the sticker drawables. A screen point maps to the saved image
 * by the factor 300 / EditPhoto.width. touchRules fixes the view size at 300x300 to pin down which
 * sticker a touch takes and how two fingers change its scale and angle.
 */
package com.evvelix.picsart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evvelix.picsart.controller.ImageEntity;
import com.evvelix.picsart.utils.Const;
import com.evvelix.picsart.utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersTest {

    /**
     * The flat photo colour. A saved pixel near it means no sticker covers that point.
     */
    static final int PHOTO = 0xFF204060;
    /**
     * DOWN2 and UP2 put pointer index 1 into the action's index bits, meaning the second finger
     * goes down or up. For example, ACTION_POINTER_DOWN (5) combined with 1 << 8 gives 0x105.
     */
    static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP,
            DOWN2 = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
            UP2 = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    // One event with a finger at each (x, y) pair
    static void touch(View v, int action, float... xy) {
        // An odd trailing value is dropped by the integer division. Each pointer id equals its
        // index, so finger i keeps id i across the events of one gesture.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
            pc[i].pressure = 1;
        }
        // Event times are 0, precision is 1 in x and y, and the source is set to touchscreen so
        // the view handles the event as finger input.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    static ActivityController<EditPhoto> open() {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        Const.bmCrop = photo;
        Const.saveFlag = 0;
        ActivityController<EditPhoto> ctl = Robolectric.buildActivity(EditPhoto.class).setup();
        // a second layout pass, which EditPhoto waits for before it sizes the photo
        ctl.get().findViewById(R.id.rl_view).requestLayout();
        // Runs the layout that requestLayout posted, so EditPhoto.width and height are set before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return ctl;
    }

    // Opens the drawer, taps category cat, then its first sticker
    static void addSticker(EditPhoto ep, int cat) {
        ListView menu = (ListView) ep.findViewById(R.id.lv_menu_stickers_list);
        ListView list = (ListView) ep.findViewById(R.id.lv_stickers);
        ep.findViewById(R.id.ll_stickers).performClick();
        // getView builds a fresh row and clicks it. Only listeners the adapter attaches to that
        // row fire, not a ListView item-click listener.
        menu.getAdapter().getView(cat, null, menu).performClick();
        list.getAdapter().getView(0, null, list).performClick();
    }

    /**
     * Sums the absolute differences of the three channels and accepts anything under 40, which
     * allows for small changes when stickers are scaled into the output.
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    @Test
    public void twoStickersMovedEnlargedAndSaved() {
        ActivityController<EditPhoto> ctl = open();
        EditPhoto ep = ctl.get();
        assertEquals(0, MainActivity.cat);
        // Checks that the shown size keeps the photo's 3:2 ratio. width*200 must equal height*300
        // within 300; for example, 900x600 gives 180000 on both sides.
        assertEquals(EditPhoto.width * 200, EditPhoto.height * 300, 300);
        addSticker(ep, 1);
        addSticker(ep, 2);
        // Each addSticker adds one entry. Index 0 is the category 1 sticker and index 1 the
        // category 2 sticker, added last.
        assertEquals(2, Const.mImages.size());
        ImageEntity smily = Const.mImages.get(0), heart = Const.mImages.get(1);
        // The stickers are treated as 96 px squares, so half is half the drawn width at the
        // current scale.
        float cx = EditPhoto.width / 2f, cy = EditPhoto.height / 2f, half = 96 * smily.getScale() / 2;

        View v = ep.findViewById(R.id.m_photo_view);
        // Both stickers start at the centre. The drag takes the one on top, heart (added last),
        // and moves it 2.2 half widths left, clear of smily.
        touch(v, DOWN, cx, cy);
        touch(v, MOVE, cx - 2.2f * half, cy);
        touch(v, UP, cx - 2.2f * half, cy);
        touch(v, DOWN, cx - 5, cy);
        // Two fingers 10 px apart around the centre spread to 20 px apart. Doubling the spacing
        // doubles the scale of smily, which is under them.
        touch(v, DOWN2, cx - 5, cy, cx + 5, cy);
        touch(v, MOVE, cx - 10, cy, cx + 10, cy);
        touch(v, UP2, cx - 10, cy, cx + 10, cy);
        touch(v, UP, cx - 10, cy);

        ep.findViewById(R.id.rl_done).performClick();
        assertEquals(SavePhoto.class.getName(), shadowOf(ep).getNextStartedActivity().getComponent().getClassName());
        SavePhoto save = Robolectric.buildActivity(SavePhoto.class).setup().get();
        assertEquals(View.GONE, save.findViewById(R.id.ll_stickers).getVisibility());
        save.findViewById(R.id.ll_save).performClick();

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                save.getString(R.string.app_name));
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        Bitmap out = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(300, out.getWidth());
        // Screen-to-output factor for a 300 px wide save. For example, with EditPhoto.width 600,
        // screen x 300 maps to x 150.
        float s = 300f / EditPhoto.width;
        Context ctx = RuntimeEnvironment.getApplication();
        // The centre pixel of each 96 px source drawable serves as that sticker's expected colour.
        int yellow = BitmapFactory.decodeResource(ctx.getResources(), Const.arrSmily[0]).getPixel(48, 48);
        int red = BitmapFactory.decodeResource(ctx.getResources(), Const.arrSymbols[0]).getPixel(48, 48);
        // A corner far from both stickers keeps the photo's colour.
        assertTrue(near(PHOTO, out.getPixel(3, 3)));
        assertTrue(near(red, out.getPixel((int) ((cx - 2.2f * half) * s), (int) (cy * s))));
        assertTrue(near(yellow, out.getPixel((int) (cx * s), (int) (cy * s))));
        // the smiley, twice as large, reaches past its former half width
        assertEquals(4 * half / 96, smily.getScale(), 0.01);
        // 1.3 half widths right of centre lies outside the sticker's first size but inside the
        // doubled one, whose half width is now 2 * half.
        assertTrue(near(yellow, out.getPixel((int) ((cx + 1.3f * half) * s), (int) (cy * s))));

        // One save raises both counters kept in shared preferences to 1.
        SharedPreferencesManager spm = new SharedPreferencesManager(ctx);
        assertEquals(1, spm.getSavedPictureCount());
        assertEquals(1, spm.getSavedStickerCount());
        // After the save, pausing and resuming EditPhoto leaves it finishing.
        ctl.pause().resume();
        assertTrue(ep.isFinishing());
    }

    // Delete takes the last sticker; reload asks, then clears all
    @Test
    public void deleteAndReload() {
        EditPhoto ep = open().get();
        addSticker(ep, 1);
        addSticker(ep, 2);
        ImageEntity second = Const.mImages.get(1);
        addSticker(ep, 3);
        // Delete takes the last added sticker, so second stays at index 1.
        ep.findViewById(R.id.ll_delete).performClick();
        assertEquals(2, Const.mImages.size());
        assertEquals(second, Const.mImages.get(1));
        ep.findViewById(R.id.ll_reload).performClick();
        // Reload only shows the confirmation dialog. The list is emptied after the positive button
        // is clicked and the main looper runs.
        assertEquals(2, Const.mImages.size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Const.mImages.size());
    }

    // A drag moves only the top sticker under the finger; two fingers scale and turn it
    @Test
    public void touchRules() {
        // Fixed sizes make the centres predictable: loadImages places each sticker at (150,150).
        EditPhoto.width = 300;
        EditPhoto.height = 300;
        Context ctx = RuntimeEnvironment.getApplication();
        Const.mImages.clear();
        ImageEntity a = new ImageEntity(ctx, Const.arrSmily[0], ctx.getResources());
        ImageEntity b = new ImageEntity(ctx, Const.arrHat[0], ctx.getResources());
        Const.mImages.add(a);
        Const.mImages.add(b);
        PhotoSortrView v = new PhotoSortrView(ctx);
        v.loadImages(ctx);
        assertEquals(150, a.getCenterX(), 0);

        // Both stickers cover the centre, and b was added last. The drag moves b to (60,60) and
        // leaves a where it is.
        touch(v, DOWN, 150, 150);
        touch(v, MOVE, 60, 60);
        touch(v, UP, 60, 60);
        assertEquals(60, b.getCenterX(), 0);
        assertEquals(150, a.getCenterX(), 0);
        // After this drag both a and b keep their positions, so a touch at (280,280) took no
        // sticker.
        touch(v, DOWN, 280, 280);
        touch(v, MOVE, 200, 200);
        touch(v, UP, 200, 200);
        assertEquals(150, a.getCenterX(), 0);
        assertEquals(60, b.getCenterY(), 0);

        float scale = a.getScale();
        // The fingers start at x 140 and 160 on either side of a's centre. They move to a vertical
        // pair 40 apart: the spacing doubles from 20 to 40 and the line between them turns 90
        // degrees, while the midpoint stays at (150,150).
        touch(v, DOWN, 140, 150);
        touch(v, DOWN2, 140, 150, 160, 150);
        touch(v, MOVE, 150, 130, 150, 170);
        assertEquals(2 * scale, a.getScale(), 0.001);
        assertEquals(90, a.getAngle(), 0.001);
        assertEquals(150, a.getCenterX(), 0.001);
        // the finger left behind drags on
        touch(v, UP2, 150, 130, 150, 170);
        // The finger left at (150,130) moves 10 right, so a's centre goes from 150 to 160.
        touch(v, MOVE, 160, 130);
        assertEquals(160, a.getCenterX(), 0.001);
        assertEquals(60, b.getCenterX(), 0);
    }
}
