/*
 * Shows the cropped picture joined to its own mirror image and passes that result on to SavePhoto.
 * onResume reacts to what SavePhoto left in shared state. After a save it closes this screen, and
 * after a Stickers tap it opens EditPhoto once and closes.
 */
package com.evvelix.picsart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evvelix.picsart.utils.Const;

public class MirrorEffect extends AppCompatActivity {

	RelativeLayout rlDone;
	ImageView imgMirror;
	Bitmap bmMirror;
	Tracker mTracker;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirror_effect);
		getSupportActionBar().hide();

		// Google Analytics
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Mirror Activity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Status Bar Color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.app_bg));
		}

		rlDone = (RelativeLayout) findViewById(R.id.rl_done);
		imgMirror = (ImageView) findViewById(R.id.img_mirror);

		// Const.bmCrop is a 1:2 crop: with its mirror image beside it, it makes a square
		bmMirror = getMirrorBitmap(Const.bmCrop);
		imgMirror.setImageBitmap(bmMirror);

		rlDone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Action")
						.setAction("Done Mirror")
						.build());
				// SavePhoto reads its picture from Const.bmCanvas, so this must be set before it
				// starts.
				Const.bmCanvas = bmMirror;
				Intent i = new Intent(MirrorEffect.this, SavePhoto.class);
				startActivity(i);
			}
		});
	}

	// the picture on the left, its horizontal mirror image on the right
	private static Bitmap getMirrorBitmap(Bitmap bm) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		Matrix matrix = new Matrix();
		// A scale of -1 on x flips left to right; createBitmap shifts the flipped copy back so it
		// keeps w by h.
		matrix.preScale(-1, 1);
		Bitmap bmFlip = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, false);

		// Twice as wide as the source: a 300x600 crop gives 600x600, with the original at x 0 to
		// 299 and the mirror from 300.
		Bitmap result = Bitmap.createBitmap(w * 2, h, Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bm, 0, 0, null);
		canvas.drawBitmap(bmFlip, w, 0, null);
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SavePhoto sets saveFlag to 1 after a save; its Stickers button resets it to 0 and raises
		// flagStickers.
		if (1 == Const.saveFlag) {
			finish();
		} else if (SavePhoto.flagStickers) {
			// Cleared first so the editor is opened only once.
			SavePhoto.flagStickers = false;
			Intent i = new Intent(MirrorEffect.this, EditPhoto.class);
			startActivity(i);
			finish();
		}
	}
}
