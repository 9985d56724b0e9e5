/*
 * Shows the text-on-photo result held in Const.bitmap and lets the user save or share it. Both
 * buttons go through savePhoto, which writes the picture once and keeps the file in fileSaved.
 * Later taps reuse that file, so a save followed by a share writes one picture and raises the
 * saved count once.
 */
package com.evvelix.picsart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvelix.picsart.utils.Const;
import com.evvelix.picsart.utils.SharedPreferencesManager;

import java.io.File;

/**
 * Shows the text-on-photo result (Const.bitmap). Save writes it to a picture file, counts it and
 * says where; Share sends that file.
 */
public class ActivityPreview extends AppCompatActivity {

	ImageView imgPreview;
	Button btnSave, btnShare;
	/**
	 * Null until a save succeeds, and still null after a failed write, so the next tap tries
	 * again.
	 */
	File fileSaved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		getSupportActionBar().hide();

		imgPreview = (ImageView) findViewById(R.id.img_preview);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnShare = (Button) findViewById(R.id.btn_share);

		imgPreview.setImageBitmap(Const.bitmap);

		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fileSaved == null) {
					savePhoto();
				}
				// Checked again because savePhoto leaves the field null on failure and has already
				// shown its own message.
				if (fileSaved != null) {
					Toast.makeText(ActivityPreview.this, getResources().getString(R.string.str_preview_saved, fileSaved.getPath()),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fileSaved == null) {
					savePhoto();
				}
				if (fileSaved != null) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpeg");
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileSaved));
					startActivity(Intent.createChooser(share, getResources().getString(R.string.str_preview_share)));
				}
			}
		});
	}

	// Writes the result as a JPEG under Pictures/<app name> and counts it
	void savePhoto() {
		fileSaved = Const.savePicture(this, Const.bitmap);
		if (fileSaved == null) {
			Toast.makeText(this, getResources().getString(R.string.str_preview_failed), Toast.LENGTH_LONG).show();
			return;
		}
		// Counted only after the file exists, so a failed write adds nothing.
		new SharedPreferencesManager(this).updateSavedPictureCount();
	}
}
