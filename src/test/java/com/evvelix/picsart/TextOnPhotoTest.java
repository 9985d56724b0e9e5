/*
 * Robolectric tests for the layer editor ActivityMain. Text and picture layers live in the static
 * list Const.arrViews, and Const.viewPos marks the selected layer. Layers are edited through three
 * tab strips (background, text, image) whose pages are fragments held by the adapters. Helpers
 * send single-finger events and then run the main looper for 100 ms, so posted layout and UI work
 * settles before each check. The first test builds a full picture, crops through CropImage, saves
 * from ActivityPreview and checks the saved pixels. The others pin down order after removal,
 * resize rules, crop refitting, text outline colour and tab titles.
 */
package com.evvelix.picsart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvelix.picsart.fragments.FragmentTextLineSpace;
import com.evvelix.picsart.simplecropimage.CropImage;
import com.evvelix.picsart.utils.Const;
import com.evvelix.picsart.utils.SharedPreferencesManager;
import com.evvelix.picsart.utils.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextOnPhotoTest {

    static void idle() {
        // Runs main-looper tasks due within the next 100 ms, not only those due now, so delayed
        // posts also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // One touch event at raw screen point (x, y), then a layout pass
    static void touch(View v, int action, int x, int y) {
        // MotionEvent.obtain gives the same raw and local coordinates, so handlers that read
        // getRawX or getRawY see (x, y) as given.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    // Drags (or, on a zoom handle, resizes) by (dx, dy)
    static void drag(View v, int dx, int dy) {
        // The start point is always (100,100); only the offset (dx, dy) between down and up
        // changes from call to call.
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(v, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    static ActivityMain open() {
        ActivityMain am = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return am;
    }

    static void tab(View strip, int i) {
        ((ViewGroup) ((ViewGroup) strip).getChildAt(0)).getChildAt(i).performClick();
        idle();
    }

    static View page(Fragment f, int id) {
        // getView is null until the fragment's view exists, so callers show the tab first.
        return f.getView().findViewById(id);
    }

    // A list entry of a tab's list (its first child is the clickable image or text)
    static void pick(View list, int i) {
        ((ViewGroup) ((ViewGroup) list).getChildAt(i)).getChildAt(0).performClick();
        idle();
    }

    static void slide(SeekBar sb, int progress) {
        // Starts tracking before the change, as a user drag would. setProgress then reports the
        // change with fromUser false.
        shadowOf(sb).getOnSeekBarChangeListener().onStartTrackingTouch(sb);
        sb.setProgress(progress);
    }

    /**
     * Accepts a summed channel difference under 60, which allows for antialiased text edges and
     * scaling in the saved image.
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }

    // Height of the rows y0..y1 of out that hold the colour c
    static int rows(Bitmap out, int c, int y0, int y1) {
        // Checks every second column of each row and stops at the first match in that row. The
        // result is the distance from the first to the last matching row, so a single matching row
        // gives 0 and no match gives 0.
        int top = -1, bottom = -1;
        for (int y = y0; y < y1; y++)
            for (int x = 0; x < out.getWidth(); x += 2)
                if (near(out.getPixel(x, y), c)) {
                    if (top < 0) top = y;
                    bottom = y;
                    break;
                }
        return top < 0 ? 0 : bottom - top;
    }

    /**
     * Adds a text layer from the background panel, then picks entry color + 1 of the colour list
     * and sets the font size. A negative stroke skips the stroke tab; otherwise entry stroke + 2
     * of the stroke list is picked. Finally the new layer is dragged by (x - 50, y - 50).
     */
    static void textLayer(ActivityMain am, int color, int size, int stroke, int x, int y) {
        tab(am.stBg, 0);
        am.findViewById(R.id.btn_add_text).performClick();
        idle();
        assertEquals(View.VISIBLE, am.llText.getVisibility());
        tab(am.stText, 3);
        pick(page(am.adapterText.getFragment(3), R.id.ll_color_list), color + 1);
        tab(am.stText, 4);
        slide((SeekBar) page(am.adapterText.getFragment(4), R.id.sb_font_size), size);
        if (stroke >= 0) {
            tab(am.stText, 5);
            pick(page(am.adapterText.getFragment(5), R.id.ll_stroke_color_list), stroke + 2);
        }
        // Const.viewPos points at the layer just added, so that layer is the one moved.
        drag(Const.arrViews.get(Const.viewPos).getRl(), x - 50, y - 50);
    }

    @Test
    public void templateFrameTextsAndCroppedRotatedPictureAreSaved() throws Exception {
        ActivityMain am = open();
        assertEquals(View.VISIBLE, am.llBg.getVisibility());
        // Picks entry 2 of the background list and entry 2 of the frame list. The pixel checks
        // below compare against templates/bg1.jpg and against the frame's light grey.
        tab(am.stBg, 1);
        pick(page(am.adapterBg.getFragment(1), R.id.ll_bg_list), 2);
        tab(am.stBg, 2);
        pick(page(am.adapterBg.getFragment(2), R.id.ll_frame_list), 2);

        // red text without stroke, then bigger yellow text with a black stroke in another font
        textLayer(am, 2, 20, -1, 40, 40);
        // The second text layer sits lower, so rows can tell the two apart in separate bands.
        textLayer(am, 9, 30, 1, 40, 150);
        tab(am.stText, 2);
        pick(page(am.adapterText.getFragment(2), R.id.ll_font_list), 1);
        // The font pick applies to the selected layer, the second text at index 1.
        assertEquals(1, Const.arrViews.get(1).getTextstyle());
        assertNotEquals(Typeface.DEFAULT, Const.arrViews.get(1).getTv().getTypeface());

        // a picture: red sides round a square, green above blue
        Bitmap photo = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        new Canvas(photo).drawRect(75, 0, 225, 75, p);
        p.setColor(Color.BLUE);
        new Canvas(photo).drawRect(75, 75, 225, 150, p);
        File f = new File(am.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tab(am.stBg, 0);
        am.findViewById(R.id.btn_add_image).performClick();
        Intent gallery = shadowOf(am).getNextStartedActivityForResult().intent;
        // Answers the gallery request with the file's URI. The activity then adds a third layer
        // and shows the image panel.
        shadowOf(am).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
        assertEquals(3, Const.arrViews.size());
        assertEquals(View.VISIBLE, am.llImage.getVisibility());

        // crop: the layer's picture goes through CropImage (centred square)
        am.findViewById(R.id.tv_image_crop).performClick();
        Intent cropIntent = shadowOf(am).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
        // Runs CropImage on the intent the activity sent, saves its starting centred square, and
        // passes CropImage's result back to the activity.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        crop.findViewById(R.id.btn_save).performClick();
        shadowOf(am).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        Views image = Const.arrViews.get(2);
        // A centred square cut from a 300x150 picture is 150 wide.
        assertEquals(150, image.getImagebitmap().getWidth());
        am.findViewById(R.id.tv_image_rotate).performClick();
        idle();
        // Rotates the picture, shrinks it with the zoom handle, then moves the layer right and
        // slightly up.
        drag(image.getImgZoom(), -300, -300);
        drag(image.getRl(), 120, -10);

        assertTrue(shadowOf(am).clickMenuItem(R.id.done));
        Intent next = shadowOf(am).getNextStartedActivity();
        assertEquals(ActivityPreview.class.getName(), next.getComponent().getClassName());
        ActivityPreview preview = Robolectric.buildActivity(ActivityPreview.class, next).setup().get();
        ImageView img = (ImageView) preview.findViewById(R.id.img_preview);
        // The preview shows the very Bitmap object stored in Const.bitmap.
        assertSame(Const.bitmap, ((BitmapDrawable) img.getDrawable()).getBitmap());
        // One save raises the stored picture count by exactly one.
        int before = new SharedPreferencesManager(preview).getSavedPictureCount();
        preview.findViewById(R.id.btn_save).performClick();
        assertEquals(before + 1, new SharedPreferencesManager(preview).getSavedPictureCount());

        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                preview.getString(R.string.app_name)).listFiles();
        assertEquals(1, files.length);
        // The toast names the saved file's path.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(files[0].getPath()));
        Bitmap out = BitmapFactory.decodeFile(files[0].getPath());
        // The output is a square of side Const.savedSize.
        assertEquals(Const.savedSize, out.getWidth());
        assertEquals(Const.savedSize, out.getHeight());
        // The background asset scaled the same way; points no layer covers must match it.
        Bitmap bg = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(am.getAssets().open("templates/bg1.jpg")),
                Const.savedSize, Const.savedSize, true);
        assertTrue(near(bg.getPixel(512, 900), out.getPixel(512, 900)));
        // Both side edges at mid height show the frame's light grey.
        assertTrue(near(0xFFE0E0E0, out.getPixel(40, 512)));
        assertTrue(near(0xFFE0E0E0, out.getPixel(984, 512)));
        // layers at their screen place times savedSize / 280: text 1 from y 146, text 2 from y 549,
        // the 80 px picture at (170, 40), inside its padding x 644..893, y 168..417: blue left, green right
        int red = rows(out, 0xFFF44336, 100, 500), yellow = rows(out, 0xFFFFEB3B, 500, 900);
        assertTrue(red > 30);
        assertTrue(yellow > red);
        // the black stroke rims the bigger text only
        assertTrue(rows(out, Color.BLACK, 500, 900) > red * 3 / 2);
        // No black in the red text's band, since that layer has no stroke.
        assertEquals(0, rows(out, Color.BLACK, 100, 500));
        // After the rotation the blue half of the picture lies left and the green half right. x
        // 905 is past the picture's padding and shows the background.
        assertTrue(near(Color.BLUE, out.getPixel(700, 290)));
        assertTrue(near(Color.GREEN, out.getPixel(840, 290)));
        assertTrue(near(bg.getPixel(905, 290), out.getPixel(905, 290)));
    }

    @Test
    public void removeKeepsListViewsAndTagsInStep() {
        ActivityMain am = open();
        for (int i = 0; i < 3; i++)
            am.onClick(R.id.btn_add_text, 0);
        View first = Const.arrViews.get(0).getRl();
        // Removes the middle layer. List index, child index in rlMainView, and every control's tag
        // must then agree for both remaining layers.
        Const.arrViews.get(1).getImgRemove().performClick();
        assertEquals(2, Const.arrViews.size());
        assertEquals(2, am.rlMainView.getChildCount());
        for (int i = 0; i < 2; i++) {
            Views layer = Const.arrViews.get(i);
            assertSame(layer.getRl(), am.rlMainView.getChildAt(i));
            for (View v : new View[]{layer.getRl(), layer.getImgZoom(), layer.getImgRotate(), layer.getImgRemove()})
                assertEquals(i, v.getTag());
        }
        // Removing a layer clears the selection and shows the background panel.
        assertEquals(-1, Const.viewPos);
        assertEquals(View.VISIBLE, am.llBg.getVisibility());
        // the layer that was last now removes itself, not a neighbour
        Const.arrViews.get(1).getImgRemove().performClick();
        assertEquals(1, Const.arrViews.size());
        // The first layer's view is untouched and still first.
        assertSame(first, am.rlMainView.getChildAt(0));
    }

    @Test
    public void imageResizeKeepsAspectTextResizeDoesNot() {
        ActivityMain am = open();
        // A 200x100 picture becomes a 380x190 layer, keeping its 2:1 shape.
        am.addView(1, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        idle();
        Views image = Const.arrViews.get(0);
        assertEquals(380, image.getRlwidth());
        assertEquals(190, image.getRlheight());
        // the larger finger travel decides: here y, then x
        drag(image.getImgZoom(), -60, -10);
        ViewGroup.LayoutParams lp = image.getRl().getLayoutParams();
        // With (-60,-10) the height falls by 10 to 180 and the width follows at twice that, 360.
        // With (-40,-100) the width falls by 40 to 320 and the height follows at 160, so the ratio
        // stays 2:1.
        assertEquals(180, lp.height);
        assertEquals(360, lp.width);
        drag(image.getImgZoom(), -40, -100);
        assertEquals(320, lp.width);
        assertEquals(160, lp.height);

        am.onClick(R.id.btn_add_text, 0);
        idle();
        View text = Const.arrViews.get(1).getRl();
        int w = text.getWidth(), h = text.getHeight();
        // For a text layer the handle changes width by dx and height by dy, each on its own.
        drag(Const.arrViews.get(1).getImgZoom(), 40, -20);
        assertEquals(w + 40, text.getLayoutParams().width);
        assertEquals(h - 20, text.getLayoutParams().height);
    }

    // a crop that keeps the picture's size still refits a resized layer
    @Test
    public void cropRefitsAResizedLayer() {
        ActivityMain am = open();
        // A 200x200 picture gets a 380 wide layer, which the handle then shrinks by 80 to 300.
        am.addView(1, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        idle();
        View layer = Const.arrViews.get(0).getRl();
        drag(Const.arrViews.get(0).getImgZoom(), -80, -80);
        assertEquals(300, layer.getWidth());
        am.onClick(R.id.tv_image_crop, "");
        idle();
        // After the crop call the width is back at 380, the width a new layer of this picture
        // gets.
        assertEquals(380, layer.getWidth());
    }

    // text that has no stroke gets no outline in the colour it was made with
    @Test
    public void unstrokedTextHasNoOutline() {
        ActivityMain am = open();
        am.onClick(R.id.btn_add_text, 0);
        idle();
        // Opens the text colour dialog and confirms it with OK.
        am.showColorDialog("textcolor");
        ShadowDialog.getLatestDialog().findViewById(R.id.okColorButton).performClick();
        TextView tv = Const.arrViews.get(Const.viewPos).getTv();
        // Draws the text view off screen. Every pixel with any alpha must have red above 128, so
        // no outline in another colour is drawn.
        Bitmap b = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Bitmap.Config.ARGB_8888);
        tv.draw(new Canvas(b));
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (Color.alpha(b.getPixel(x, y)) > 0)
                    assertTrue(Color.red(b.getPixel(x, y)) > 128);
    }

    @Test
    public void tabStripsHaveTheTitlesInOrder() {
        ActivityMain am = open();
        am.onClick(R.id.btn_add_text, 0);
        am.addView(1, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        // Switches the shown panel type to 0 and then 1, running the looper after each, before the
        // titles are read.
        am.setDisplayLayoutType(0);
        idle();
        am.setDisplayLayoutType(1);
        idle();
        String[][] titles = {
                {"Add", "Background", "Frame", "Sticker"},
                {"Rotate", "Gravity", "Font", "Color", "Size", "Stroke", "Shadow", "Line space"},
                {"Crop", "Rotate", "Opacity", "Filter"}};
        SlidingTabLayout[] strips = {am.stBg, am.stText, am.stImage};
        android.support.v4.view.ViewPager[] pagers = {am.vpBg, am.vpText, am.vpImage};
        // For each strip, the tab count and titles must match in order. Clicking a tab moves its
        // pager to that index and colours its title with colorAccent.
        for (int s = 0; s < 3; s++) {
            ViewGroup tabs = (ViewGroup) strips[s].getChildAt(0);
            assertEquals(titles[s].length, tabs.getChildCount());
            for (int i = 0; i < titles[s].length; i++) {
                assertEquals(titles[s][i], ((TextView) tabs.getChildAt(i)).getText().toString());
                tab(strips[s], i);
                assertEquals(i, pagers[s].getCurrentItem());
                assertEquals(am.getResources().getColor(R.color.colorAccent), ((TextView) tabs.getChildAt(i)).getCurrentTextColor());
                // the panel refresh casts the current tab's fragment by its position
                am.setDisplayLayoutType(s == 0 ? 2 : s == 1 ? 0 : 1);
            }
        }
        // The eighth page of the text adapter, titled Line space, is a FragmentTextLineSpace.
        assertTrue(am.adapterText.getFragment(7) instanceof FragmentTextLineSpace);
    }
}
