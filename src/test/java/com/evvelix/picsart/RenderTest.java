/*
 * Renders two screens to pixels. The PhotoBlur test cuts a red foreground with a shape over a blue
 * background, predicts from the mask's own edge where red must give way to outline or blue in the
 * preview, then saves and follows Stickers back to EditPhoto. The collage test renders bordered
 * cells with a chosen background colour. shown() samples the middle row of the bitmap that
 * PhotoBlur displays.
 */
package com.evvelix.picsart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evvelix.picsart.utils.Collage;
import com.evvelix.picsart.utils.Const;
import com.evvelix.picsart.utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderTest {

    static int shown(PhotoBlur pb, int x) {
        // Reads column x on the middle row of the bitmap shown in img_frame, which must be a
        // BitmapDrawable.
        Bitmap b = ((BitmapDrawable) ((ImageView) pb.findViewById(R.id.img_frame)).getDrawable()).getBitmap();
        return b.getPixel(x, b.getHeight() / 2);
    }

    // The shape cuts the red foreground over the blue background; an outline shows only when
    // its width is above 0, and the size bar sets the shape's width. Stickers then reopens the
    // saved result in EditPhoto.
    @Test
    public void shapeOutlineSizeAndStickers() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Const.bmCropShape = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Const.bmCropShape.eraseColor(Color.RED);
        Const.bmCropBlurShape = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Const.bmCropBlurShape.eraseColor(Color.BLUE);
        MainActivity.cat = 2;
        Const.saveFlag = 0;
        // Selects Const.arrShape[0], the same mask decoded below to find the edge.
        PhotoBlur.posSelectedShape = 0;
        ActivityController<PhotoBlur> ctl = Robolectric.buildActivity(PhotoBlur.class).setup();
        PhotoBlur pb = ctl.get();

        // right edge of the mask on its middle row, as a part of its width
        Bitmap mask = BitmapFactory.decodeResource(pb.getResources(), Const.arrShape[0]);
        int e = mask.getWidth() - 1;
        // Scans from the right on the mask's middle row to the first column with alpha of at least
        // 128. A 100 px mask whose last such column is 89 gives edge 0.9.
        while (Color.alpha(mask.getPixel(e, mask.getHeight() / 2)) < 128)
            e--;
        float edge = (e + 1f) / mask.getWidth();
        // 600 px preview of a 300 px crop: the shape is 200 crop px wide at 50
        int right = (int) (100 + 400 * edge);
        assertEquals(Color.RED, shown(pb, right - 4));
        assertEquals(Color.BLUE, shown(pb, right + 4));

        pb.findViewById(R.id.txt_stroke).performClick();
        PipTest.slide((SeekBar) pb.findViewById(R.id.sb_stroke), 0.5f);
        // Half the stroke bar gives 12. A white outline then appears just outside the edge, and
        // blue only past 12 more px.
        assertEquals(12, PhotoBlur.intStroke);
        assertEquals(Color.WHITE, shown(pb, right + 4));
        assertEquals(Color.BLUE, shown(pb, right + 12 + 4));

        pb.findViewById(R.id.txt_shape).performClick();
        PipTest.slide((SeekBar) pb.findViewById(R.id.sb_shape_size), 0.5f);
        assertEquals(150, PhotoBlur.intShapeWidth, 3);
        // The shape stays centred on preview x 300 with 2 preview px per crop px, so it spans 300
        // - W to 300 + W. W = 150 with edge 0.9 gives 420.
        int right2 = (int) (300 - PhotoBlur.intShapeWidth + 2 * PhotoBlur.intShapeWidth * edge);
        assertEquals(Color.RED, shown(pb, right2 - 4));
        assertEquals(Color.BLUE, shown(pb, right2 + 12 + 4));
        // At the old edge, now outside the smaller shape, the preview shows blue.
        assertEquals(Color.BLUE, shown(pb, right - 4));

        pb.findViewById(R.id.rl_done).performClick();
        Intent next = shadowOf(pb).getNextStartedActivity();
        SavePhoto save = Robolectric.buildActivity(SavePhoto.class, next).setup().get();
        Bitmap result = Const.bmCanvas;
        // The saved result has the crop's 300 px size, not the preview's.
        assertEquals(300, result.getWidth());
        assertEquals(Color.RED, result.getPixel(150, 150));
        assertEquals(Color.BLUE, result.getPixel(5, 150));
        save.findViewById(R.id.ll_save).performClick();
        // Saving counts one shape picture. Stickers then finishes SavePhoto and hands the result
        // over as Const.bmCrop.
        assertEquals(1, new SharedPreferencesManager(save).getSavedShapeCount());
        save.findViewById(R.id.ll_stickers).performClick();
        assertTrue(save.isFinishing());
        assertSame(result, Const.bmCrop);

        ctl.pause().resume();
        // Resuming PhotoBlur after Stickers must open EditPhoto, finish the screen and clear the
        // flag.
        assertTrue(pb.isFinishing());
        assertEquals(EditPhoto.class.getName(), shadowOf(pb).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!SavePhoto.flagStickers);
    }

    // Bordered cells: a frame of the background colour around the picture; an empty one grey
    @Test
    public void collageBorderedCells() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity.cat = 4;
        Const.saveFlag = 0;
        // Opens the collage through CollageTest's helpers with a green picture in cell 0, as the
        // check below confirms.
        PhotoCollage pc = CollageTest.open(1);
        CollageTest.attach(pc, 0, Color.GREEN);
        ((ViewGroup) ((ViewGroup) pc.findViewById(R.id.ll_bg_color_list)).getChildAt(2)).getChildAt(0).performClick();
        pc.findViewById(R.id.rl_done).performClick();

        Bitmap out = Const.bmCanvas;
        int bg = Color.parseColor(Const.arrCollageColorBg[2]);
        Collage c0 = PhotoCollage.arrCollage.get(0), c1 = PhotoCollage.arrCollage.get(1);
        assertTrue(c0.isFlagBorder());
        // 5 px inside cell 0 is background colour and 15 px inside is green, so the border width
        // lies between those.
        assertEquals(bg, out.getPixel(c0.getX() + 5, c0.getY() + c0.getHeight() / 2));
        assertEquals(Color.GREEN, out.getPixel(c0.getX() + 15, c0.getY() + c0.getHeight() / 2));
        assertEquals(bg, out.getPixel(c1.getX() + c1.getWidth() / 2, c1.getY() + c1.getHeight() - 5));
        // Cell 1 has background colour 5 px above its bottom edge and is grey at its centre.
        assertEquals(0xFF888888, out.getPixel(c1.getX() + c1.getWidth() / 2, c1.getY() + c1.getHeight() / 2));
    }
}
