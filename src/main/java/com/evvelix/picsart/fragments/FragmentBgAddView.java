/*
 * A background-panel page with two buttons. One reports an add-text choice to the host activity at
 * once. The other opens a picture chooser and, once a picture comes back, copies it into a
 * temporary file and reports that file's path. The host activity is cast to ClickListner when the
 * view is created, and the temporary file's location is chosen at that point too, before any
 * button can be pressed.
 */
package com.evvelix.picsart.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvelix.picsart.R;
import com.evvelix.picsart.interfaces.ClickListner;
import com.evvelix.picsart.utils.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FragmentBgAddView extends Fragment implements View.OnClickListener {

	/**
	 * Every picked picture is copied to this same name, so each copy replaces the one before it.
	 */
	public static String TEMP_PHOTO_FILE_NAME = "add_photo.jpg";
	File mFileTemp;

	Button btnAddText, btnAddImage;
	ClickListner listner;
	Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		// If the host activity does not implement ClickListner, this cast throws a
		// ClassCastException.
		listner = (ClickListner) activity;

		try {
			String state = Environment.getExternalStorageState();
			// When external storage is mounted, the copy goes to its root directory; otherwise it
			// goes to the app's own files directory.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mFileTemp = new File(Environment.getExternalStorageDirectory(),
						TEMP_PHOTO_FILE_NAME);
			} else {
				mFileTemp = new File(activity.getFilesDir(), TEMP_PHOTO_FILE_NAME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		View v = inflater.inflate(R.layout.fragment_bg_add_view, container,
				false);
		btnAddText = (Button) v.findViewById(R.id.btn_add_text);
		btnAddImage = (Button) v.findViewById(R.id.btn_add_image);
		btnAddText.setOnClickListener(this);
		btnAddImage.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_text) {
			// No list choice belongs to this button, so 0 is passed as the value.
			listner.onClick(R.id.btn_add_text, 0);
		} else if (v.getId() == R.id.btn_add_image) {
			// Gallery
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 is the code onActivityResult checks for.
				startActivityForResult(Intent.createChooser(intent,
						"Select Picture"), 1);
			} else {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(
						Intent.createChooser(intent, "Select Picture"), 1);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A chooser that is backed out of usually returns no data, and this check then skips the
		// copy.
		if (requestCode == 1 && data != null) {
			try {
				// try-with-resources closes both streams before the path is reported, so the
				// listener gets a fully written file.
				try (InputStream inputStream = activity.getContentResolver()
						.openInputStream(data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
					Const.copyStream(inputStream, fileOutputStream);
				}

				listner.onClick(R.id.btn_add_image, mFileTemp.getPath());
			} catch (Exception e) {
				// Any failure here, such as a uri that cannot be opened or a file that cannot be
				// written, is only printed, and no path is reported.
				e.printStackTrace();
			}
		}
	}
}
