/*
 * Tests the GIF maker screen under Robolectric. Each test adds pictures through the add button,
 * answering the picker request with a solid-colour PNG, then presses the make button and checks
 * the toast, the written file and the saved counters. frames() walks the written GIF block by
 * block without a decoder, so the test can count frames and graphic control blocks and read each
 * frame's local colour table. The activity is rebuilt before every test.
 */
package com.evvelix.picsart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.LinearLayout;

import com.evvelix.picsart.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifMakerTest {

	/**
	 * A new activity for each test, set up through create, start and resume by setUp.
	 */
	GifMaker gif;

	@Before
	public void setUp() {
		gif = Robolectric.buildActivity(GifMaker.class).setup().get();
	}

	/**
	 * Clicks add, then takes the request that click started and answers it with a file Uri to a
	 * 64x48 PNG filled with the colour. The click must come first, or there is no pending request
	 * to answer.
	 */
	void addPicture(int colour) throws Exception {
		gif.findViewById(R.id.ll_add_image).performClick();
		IntentForResult pick = shadowOf(gif).getNextStartedActivityForResult();
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(colour);
		// The file name holds the colour's int value, so each colour gets its own file; Color.RED,
		// for example, gives "pick-65536.png".
		File file = new File(gif.getCacheDir(), "pick" + colour + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(gif).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	// the colours of each frame's local colour table, frame by frame; counts graphic control blocks
	static List<List<Integer>> frames(byte[] b, int[] controlBlocks) {
		List<List<Integer>> frames = new ArrayList<>();
		// The GIF header is 6 bytes and the logical screen descriptor 7 more, so the first block
		// starts at offset 13.
		int p = 13;
		// The top bit of the screen descriptor's packed byte flags a global colour table of 3 <<
		// (n + 1) bytes; low bits of 7 give 768 bytes to skip.
		if ((b[10] & 0x80) != 0)
			p += 3 << ((b[10] & 7) + 1);
		// One block is read per pass until the GIF trailer byte 0x3B.
		while (b[p] != 0x3B) {
			// 0x21 opens an extension, and label 0xF9 marks a graphic control extension. Skipping
			// those two bytes leaves p on the extension's first sub-block length.
			if (b[p] == 0x21) {
				if ((b[p + 1] & 0xFF) == 0xF9)
					controlBlocks[0]++;
				p += 2;
			} else {
				// Any other block must be an image descriptor: separator, four 2-byte fields, then
				// the packed byte at offset 9, 10 bytes in all.
				assertEquals(0x2C, b[p]);
				int packed = b[p + 9] & 0xFF;
				p += 10;
				List<Integer> table = new ArrayList<>();
				// With the local table flag set, the table holds 2 << (packed & 7) entries of 3
				// bytes; low bits of 7 give 256 colours. p ends just past the table.
				for (int i = 0; (packed & 0x80) != 0 && i < 2 << (packed & 7); i++, p += 3)
					table.add(Color.rgb(b[p] & 0xFF, b[p + 1] & 0xFF, b[p + 2] & 0xFF));
				frames.add(table);
				p++; // LZW minimum code size
			}
			// Extension and image data both end in sub-blocks: a length byte followed by that many
			// bytes, and a zero length closes them. The final p++ steps past that zero onto the
			// next block.
			while (b[p] != 0)
				p += (b[p] & 0xFF) + 1;
			p++;
		}
		return frames;
	}

	@Test
	public void threePicturesGiveAGifOfThreeFramesInOrder() throws Exception {
		addPicture(Color.RED);
		addPicture(Color.GREEN);
		addPicture(Color.BLUE);
		assertEquals(3, ((LinearLayout) gif.findViewById(R.id.ll_gif_images)).getChildCount());
		gif.findViewById(R.id.ll_make_gif).performClick();

		// Formatting the saved message with an empty argument gives the text before the path. The
		// test reads the rest of the toast as the path of the written file.
		String prefix = gif.getString(R.string.str_gif_saved, "");
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith(prefix));
		byte[] b = Files.readAllBytes(new File(toast.substring(prefix.length())).toPath());
		assertEquals("GIF89a", new String(b, 0, 6, "US-ASCII"));
		// The logical screen width is little-endian in bytes 6 and 7, and it must match the 64 px
		// picture width.
		assertEquals(64, (b[6] & 0xFF) | (b[7] & 0xFF) << 8);
		// A one-element array lets frames() report the control block count alongside its returned
		// list.
		int[] controlBlocks = new int[1];
		List<List<Integer>> frames = frames(b, controlBlocks);
		assertEquals(3, frames.size());
		assertEquals(3, controlBlocks[0]);
		int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
		// Frame i must hold its own colour and neither of the other two: frame 0 contains RED but
		// not GREEN or BLUE. This proves both order and separation.
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				assertEquals(i == j, frames.get(i).contains(colours[j]));
		SharedPreferencesManager spm = new SharedPreferencesManager(gif);
		assertEquals(1, spm.getSavedGIFCount());
		assertEquals(1, spm.getSavedPictureCount());
	}

	@Test
	public void fewerThanTwoPicturesSayWhyAndWriteNothing() throws Exception {
		addPicture(Color.RED);
		assertEquals(1, ((LinearLayout) gif.findViewById(R.id.ll_gif_images)).getChildCount());
		gif.findViewById(R.id.ll_make_gif).performClick();
		assertEquals(gif.getString(R.string.str_gif_min), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new SharedPreferencesManager(gif).getSavedGIFCount());
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), gif.getString(R.string.app_name));
		// dir.list() is only evaluated when the folder exists, so an absent folder passes.
		assertTrue(!dir.exists() || dir.list().length == 0);
	}
}
