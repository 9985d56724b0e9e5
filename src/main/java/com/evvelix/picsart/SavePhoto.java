package com.evvelix.picsart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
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
import com.evvelix.picsart.imagezoom.pip.PIP;
import com.evvelix.picsart.utils.Const;
import com.evvelix.picsart.utils.SharedPreferencesManager;

import java.io.File;

/**
 * Shows the result of the current tool (Const.bmCanvas; for PIP it is composed here first).
 * Save writes it to a picture file and counts it, Share sends that file, and Stickers hands the
 * result to the editor below, which opens EditPhoto on it (flagStickers).
 */
public class SavePhoto extends AppCompatActivity {

	public static boolean flagStickers = false;

	ImageView imgSave;
	LinearLayout llSave, llShare, llStickers;
	File fileSaved;
	Tracker mTracker;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_photo);
		getSupportActionBar().hide();

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Save Activity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.app_bg));
		}

		imgSave = (ImageView) findViewById(R.id.img_save);
		llSave = (LinearLayout) findViewById(R.id.ll_save);
		llShare = (LinearLayout) findViewById(R.id.ll_share);
		llStickers = (LinearLayout) findViewById(R.id.ll_stickers);

		if (MainActivity.cat == 1) {
			composePIP();
		}
		imgSave.setImageBitmap(Const.bmCanvas);

		if (MainActivity.cat == 0) {
			llStickers.setVisibility(View.GONE);
		}

		llSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fileSaved == null) {
					savePhoto();
				}
				if (fileSaved != null) {
					Toast.makeText(SavePhoto.this, getResources().getString(R.string.save_saved, fileSaved.getPath()),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		llShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fileSaved == null) {
					savePhoto();
				}
				if (fileSaved != null) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpeg");
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileSaved));
					startActivity(Intent.createChooser(share, getResources().getString(R.string.save_share_title)));
				}
			}
		});

		llStickers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// the editor below sees flagStickers in onResume; saveFlag would close it instead
				Const.bmCrop = Const.bmCanvas;
				Const.saveFlag = 0;
				flagStickers = true;
				finish();
			}
		});
	}

	// On a Const.totalSize square: the blurred background, the foreground as placed in the PIP
	// window and cut by its mask, then the frame over all
	void composePIP() {
		int size = Const.totalSize;
		PIP pip = Const.arrMangeSize.get(PIPPhoto.posPIP);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Bitmap result = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		// blurred at the preview size, as PIPPhoto shows it
		Bitmap bg = Bitmap.createScaledBitmap(Const.bmBlur, 600, 600, true);
		canvas.drawBitmap(Const.blur(this, bg, PIPPhoto.intBlur), null, new Rect(0, 0, size, size), paint);

		Bitmap fg = Bitmap.createBitmap(pip.getWidth(), pip.getHeight(), Config.ARGB_8888);
		Canvas c = new Canvas(fg);
		c.drawBitmap(Const.bmScaleEffect, Const.mMatrix, paint);
		Bitmap mask = Bitmap.createScaledBitmap(Const.loadImageFromAsset(this, "images/" + Const.arrPIPMask[PIPPhoto.posPIP], 1),
				pip.getWidth(), pip.getHeight(), true);
		Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		c.drawBitmap(mask, 0, 0, maskPaint);
		canvas.drawBitmap(fg, pip.getX(), pip.getY(), null);

		canvas.drawBitmap(Const.loadImageFromAsset(this, "images/" + Const.arrPIP[PIPPhoto.posPIP], 1), null, new Rect(0, 0, size, size), paint);
		Const.bmCanvas = result;
	}

	// Writes the result as a JPEG under Pictures/<app name> and counts it under the tool that made it
	void savePhoto() {
		fileSaved = Const.savePicture(this, Const.bmCanvas);
		if (fileSaved == null) {
			Toast.makeText(this, getResources().getString(R.string.save_failed), Toast.LENGTH_LONG).show();
			return;
		}

		SharedPreferencesManager spm = new SharedPreferencesManager(this);
		spm.updateSavedPictureCount();
		if (MainActivity.cat == 0) {
			spm.updateSavedStickerCount();
		} else if (MainActivity.cat == 1) {
			spm.updateSavedPIPCount();
		} else if (MainActivity.cat == 2) {
			spm.updateSavedShapeCount();
		} else if (MainActivity.cat == 3) {
			spm.updateSavedMirrorCount();
		} else if (MainActivity.cat == 4) {
			spm.updateSavedCollageCount();
		}
		Const.saveFlag = 1;
	}
}
