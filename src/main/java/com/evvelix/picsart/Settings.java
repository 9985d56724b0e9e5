/*
 * Shows how many items of each kind the user has saved. Each of the seven counts is read from
 * SharedPreferencesManager and formatted into its own string resource. onCreate binds the views
 * and creates the manager once, and onResume fills the texts, so onResume depends on the fields
 * that onCreate set.
 */
package com.evvelix.picsart;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.evvelix.picsart.utils.SharedPreferencesManager;

public class Settings extends AppCompatActivity {

	/**
	 * There are seven count labels, one per kind of saved work, and each is paired in onResume
	 * with its own format string and its own getter.
	 */
	TextView txtSavedPicture, txtSavedSticker, txtSavedPip, txtSavedMirror, txtSavedGif, txtSavedShape, txtSavedCollage;
	SharedPreferencesManager spm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		getSupportActionBar().hide();

		// A single manager is created per activity instance and reused by every later onResume.
		spm = new SharedPreferencesManager(Settings.this);

		txtSavedPicture = (TextView) findViewById(R.id.txt_saved_picture);
		txtSavedSticker = (TextView) findViewById(R.id.txt_saved_sticker);
		txtSavedPip = (TextView) findViewById(R.id.txt_saved_pip);
		txtSavedMirror = (TextView) findViewById(R.id.txt_saved_mirror);
		txtSavedGif = (TextView) findViewById(R.id.txt_saved_gif);
		txtSavedShape = (TextView) findViewById(R.id.txt_saved_shape);
		txtSavedCollage = (TextView) findViewById(R.id.txt_saved_collage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the counts rise while other screens save, so read them each time this screen shows
		txtSavedPicture.setText(getResources().getString(R.string.str_count_picture, spm.getSavedPictureCount()));
		txtSavedSticker.setText(getResources().getString(R.string.str_count_sticker, spm.getSavedStickerCount()));
		txtSavedPip.setText(getResources().getString(R.string.str_count_pip, spm.getSavedPIPCount()));
		txtSavedMirror.setText(getResources().getString(R.string.str_count_mirror, spm.getSavedMirrorCount()));
		txtSavedGif.setText(getResources().getString(R.string.str_count_gif, spm.getSavedGIFCount()));
		txtSavedShape.setText(getResources().getString(R.string.str_count_shape, spm.getSavedShapeCount()));
		txtSavedCollage.setText(getResources().getString(R.string.str_count_collage, spm.getSavedCollageCount()));
	}
}
