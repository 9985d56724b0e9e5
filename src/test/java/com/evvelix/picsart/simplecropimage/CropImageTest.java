/*
 * Robolectric test of the crop box in CropImage. It saves a 400x200 PNG that is red on the left
 * half and blue on the right, opens CropImage on it with a 1:1 aspect, and drives the CropView
 * with touches given in bitmap coordinates. touch maps those points to view coordinates using the
 * fit-centre scale and offsets computed after setup. Saving writes the crop back to the input
 * path, and the decoded result is checked.
 */
package com.evvelix.picsart.simplecropimage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evvelix.picsart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

	CropView view;
	/**
	 * The bitmap-to-view mapping is view = off + bitmap * scale, set once the view has its size.
	 */
	float scale, offX, offY;

	void touch(int action, float bx, float by) {
		long t = SystemClock.uptimeMillis();
		// For example, in an 800x600 view the scale is min(2, 3) = 2, offX is 0 and offY is 100,
		// so bitmap point (100,0) maps to view point (200,100).
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, offX + bx * scale, offY + by * scale, 0));
	}

	void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	@Test
	public void resizeByACornerAndMoveInsideGiveThatCrop() throws Exception {
		// 400x200: red left half, blue right half
		Bitmap bm = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(bm).drawRect(0, 0, 200, 200, red);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
				.putExtra("image-path", file.getPath()).putExtra("aspectX", 1).putExtra("aspectY", 1);
		CropImage activity = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		view = (CropView) activity.findViewById(R.id.crop_view);
		// The whole picture is fitted and centred, so the smaller ratio sets the scale.
		scale = Math.min(view.getWidth() / 400f, view.getHeight() / 200f);
		offX = (view.getWidth() - 400 * scale) / 2;
		offY = (view.getHeight() - 200 * scale) / 2;

		// starts as the centred square (100,0)-(300,200); the top-left corner goes to (150,50)
		drag(100, 0, 150, 50);
		// a drag inside moves it; it stops at the picture's left edge
		drag(225, 125, 25, 125);
		// Save writes the crop to the same path and sets RESULT_OK.
		activity.findViewById(R.id.btn_save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String path = shadowOf(activity).getResultIntent().getStringExtra("image-path");
		assertEquals(file.getPath(), path);
		Bitmap crop = BitmapFactory.decodeFile(path);
		// The corner drag leaves the square (150,50)-(300,200). The inside drag of -200 stops at x
		// 0, giving (0,50)-(150,200), still 150 square.
		assertEquals(150, crop.getWidth());
		assertEquals(150, crop.getHeight());
		int right = crop.getPixel(145, 75);
		// Crop x 145 is source x 145, below 200, so it lies in the red half.
		assertTrue(Color.red(right) > 200 && Color.blue(right) < 60);
	}
}
