/*
 * Checks the mirror screen: a 40x80 crop with a distinct colour at every pixel goes through the
 * done button, and the 80x80 result in Const.bmCanvas must hold the crop on its left half and that
 * half's mirror image on its right. It then sets SavePhoto.flagStickers and resumes the screen,
 * which must open EditPhoto, clear the flag and finish.
 */
package com.evvelix.picsart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evvelix.picsart.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorEffectTest {

	@Test
	public void doneGivesASquareWhoseRightHalfMirrorsTheLeftAndStickersReopenIt() {
		Bitmap crop = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 80; y++)
				crop.setPixel(x, y, Color.rgb(x * 6, y * 3, (x * 7 + y) % 256));
		Const.bmCrop = crop;
		// Both flags are reset so the first resume does not act as a return from Stickers.
		Const.saveFlag = 0;
		SavePhoto.flagStickers = false;
		ActivityController<MirrorEffect> c = Robolectric.buildActivity(MirrorEffect.class).setup();
		MirrorEffect mirror = c.get();
		mirror.findViewById(R.id.rl_done).performClick();
		assertEquals(SavePhoto.class.getName(), shadowOf(mirror).getNextStartedActivity().getComponent().getClassName());

		Bitmap square = Const.bmCanvas;
		// The square's side is the crop's height, 80, which is twice its width of 40.
		assertEquals(80, square.getWidth());
		assertEquals(80, square.getHeight());
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 80; y++) {
				assertEquals(crop.getPixel(x, y), square.getPixel(x, y));
				// Column x pairs with column 79 - x: 0 with 79, 39 with 40.
				assertEquals(square.getPixel(x, y), square.getPixel(79 - x, y));
			}

		// SavePhoto's Stickers: back on this screen, EditPhoto opens and this one closes
		SavePhoto.flagStickers = true;
		c.pause().resume();
		// The flag is cleared, so the redirect to EditPhoto happens only once.
		assertFalse(SavePhoto.flagStickers);
		assertEquals(EditPhoto.class.getName(), shadowOf(mirror).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mirror.isFinishing());
	}
}
