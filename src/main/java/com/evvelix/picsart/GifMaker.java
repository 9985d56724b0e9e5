/*
 * Builds an animated GIF from pictures the user picks one at a time. Each pick is copied into
 * app-private storage and shown as a thumbnail, and the copy's path is kept in arrImagePath in
 * pick order. makeGif accepts the list only once it holds two or more paths. It decodes every copy
 * again at GIF_SIZE, lays each on a white frame sized by the first picture, feeds them to the
 * encoder with a fixed delay, and records the saved counts only when the whole file has been
 * written.
 */
package com.evvelix.picsart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evvelix.picsart.utils.Const;
import com.evvelix.picsart.utils.SharedPreferencesManager;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GifMaker extends AppCompatActivity {

	public static final int REQUEST_CODE_GALLERY = 1;
	// frames stay small so that encoding stays quick
	static final int GIF_SIZE = 320;
	static final int THUMB_SIZE = 96;
	/**
	 * How long each frame is shown: three frames take 1.5 seconds in all.
	 */
	static final int FRAME_DELAY_MS = 500;

	LinearLayout llGifImages, llAddImage, llMakeGif;
	/**
	 * Copies of the picked pictures, in pick order; its size also numbers the file name of the
	 * next copy.
	 */
	ArrayList<String> arrImagePath = new ArrayList<String>();
	SharedPreferencesManager spm;
	Tracker mTracker;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_maker);
		getSupportActionBar().hide();

		spm = new SharedPreferencesManager(GifMaker.this);

		// Google Analytics
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("GIF Maker Activity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Status Bar Color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// The status bar colour only takes effect with system-bar drawing on and the
			// translucent flag off.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.app_bg));
		}

		llGifImages = (LinearLayout) findViewById(R.id.ll_gif_images);
		llAddImage = (LinearLayout) findViewById(R.id.ll_add_image);
		llMakeGif = (LinearLayout) findViewById(R.id.ll_make_gif);

		llAddImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// From KitKat on, the document picker is used; older versions fall back to
				// GET_CONTENT. Both answer through onActivityResult with REQUEST_CODE_GALLERY.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.str_select_picture)), REQUEST_CODE_GALLERY);
				} else {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.str_select_picture)), REQUEST_CODE_GALLERY);
				}
			}
		});

		llMakeGif.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A single picture would give a one-frame file, so at least two are required.
				if (arrImagePath.size() < 2) {
					Toast.makeText(GifMaker.this, getResources().getString(R.string.str_gif_min), Toast.LENGTH_SHORT).show();
				} else {
					makeGif();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results for other requests are ignored.
		if (requestCode != REQUEST_CODE_GALLERY || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		// The copy's file name uses the current count. A pick that fails to decode below is not
		// added, so its file is overwritten by the next pick.
		try {
			// keep a copy of each picture, in the order added
			File file = new File(getFilesDir(), "gif_frame_" + arrImagePath.size() + ".jpg");
			try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				MainActivity.copyStream(inputStream, fileOutputStream);
			}

			// Decoding the copy at thumbnail size also checks that the picture can be read before
			// it is accepted.
			Bitmap bmThumb = decodeFrame(file.getPath(), THUMB_SIZE);
			if (bmThumb == null) {
				Toast.makeText(GifMaker.this, getResources().getString(R.string.str_fail_load), Toast.LENGTH_SHORT).show();
				return;
			}
			arrImagePath.add(file.getPath());
			// THUMB_SIZE is read here as density-independent units: on a density of 2, each
			// thumbnail view is 192 pixels square.
			int size = (int) (THUMB_SIZE * getResources().getDisplayMetrics().density);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(4, 4, 4, 4);
			ImageView imgThumb = new ImageView(GifMaker.this);
			imgThumb.setLayoutParams(params);
			imgThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgThumb.setImageBitmap(bmThumb);
			llGifImages.addView(imgThumb);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(GifMaker.this, getResources().getString(R.string.str_fail_load), Toast.LENGTH_SHORT).show();
		}
	}

	// encodes the pictures, in the order added, as frames of the size of the first one
	private void makeGif() {
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction("Make GIF")
				.build());
		File file = Const.getPictureFile(this, "GIF_", ".gif");
		try {
			// The first picture fixes the GIF size. decodeFrame passes min(320, longer side), so a
			// 4000x3000 picture is asked for at 320 and a 200x150 one at 200.
			Bitmap bmFirst = decodeFrame(arrImagePath.get(0), GIF_SIZE);
			int width = bmFirst.getWidth();
			int height = bmFirst.getHeight();
			// One buffer serves every frame, which is why each frame is redrawn to exactly width
			// by height.
			int[] pixels = new int[width * height];
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			GifEncoder encoder = new GifEncoder(out, width, height, 0);
			ImageOptions options = new ImageOptions().setDelay(FRAME_DELAY_MS, TimeUnit.MILLISECONDS);
			for (String path : arrImagePath) {
				Bitmap bmFrame = getFrame(decodeFrame(path, GIF_SIZE), width, height);
				bmFrame.getPixels(pixels, 0, width, 0, 0, width, height);
				encoder.addImage(pixels, width, options);
			}
			encoder.finishEncoding();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file is removed so no partial GIF remains.
			file.delete();
			Toast.makeText(GifMaker.this, getResources().getString(R.string.str_gif_fail), Toast.LENGTH_SHORT).show();
			return;
		}
		// Both counters move only after a complete write.
		spm.updateSavedGIFCount();
		spm.updateSavedPictureCount();
		Toast.makeText(GifMaker.this, getResources().getString(R.string.str_gif_saved, file.getPath()), Toast.LENGTH_LONG).show();
	}

	// the picture fitted and centred on a white frame of the GIF's size
	private Bitmap getFrame(Bitmap bm, int width, int height) {
		Bitmap bmFrame = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(bmFrame);
		canvas.drawColor(Color.WHITE);
		// The smaller ratio fits the whole picture inside. A 240x320 picture on a 320x240 frame
		// gets scale 0.75, becomes 180x240 and sits at left 70, leaving white bands of 70 pixels
		// on each side.
		float scale = Math.min(width / (float) bm.getWidth(), height / (float) bm.getHeight());
		float w = bm.getWidth() * scale, h = bm.getHeight() * scale;
		RectF dst = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
		canvas.drawBitmap(bm, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		return bmFrame;
	}

	// the picture with its longer side at most size (never scaled up); null when it cannot be read
	private Bitmap decodeFrame(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return Const.getBitmap(this, path, Math.min(size, Math.max(options.outWidth, options.outHeight)));
	}
}
