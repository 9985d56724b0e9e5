/*
 * Lets the user choose a background from a colorize button, a gallery button that imports a
 * picture, one thumbnail per entry in Const.arrBackgrounds, and a blur toggle. Each choice goes to
 * the hosting activity through ClickListner. Importing takes two activity results. First, the
 * picked image is copied into mFileTemp and CropImage is opened on that file with request 2. Then
 * the cropped path is written to Const.template with template type 2 before the host is notified.
 */
package com.evvelix.picsart.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvelix.picsart.R;
import com.evvelix.picsart.interfaces.ClickListner;
import com.evvelix.picsart.simplecropimage.CropImage;
import com.evvelix.picsart.utils.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FragmentBgTemplates extends Fragment implements
		View.OnClickListener {

	public static String TEMP_PHOTO_FILE_NAME = "background_photo.jpg";
	/**
	 * Holds the gallery copy and is the path handed to CropImage. onCreateView places it on
	 * external storage when that is mounted, otherwise in the app's internal files directory.
	 */
	File mFileTemp;

	View row = null;
	LinearLayout llBgList;
	// Default Position 0 for Selected
	int posBg = 0;
	ImageView imgBlurBg;
	ClickListner listner;
	Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		listner = (ClickListner) activity;

		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mFileTemp = new File(Environment.getExternalStorageDirectory(),
						TEMP_PHOTO_FILE_NAME);
			} else {
				mFileTemp = new File(activity.getFilesDir(), TEMP_PHOTO_FILE_NAME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		View v = inflater.inflate(R.layout.fragment_bg_templates, container,
				false);
		llBgList = (LinearLayout) v.findViewById(R.id.ll_bg_list);
		imgBlurBg = (ImageView) v.findViewById(R.id.img_blur_bg);
		imgBlurBg.setOnClickListener(this);
		setBgList();
		return v;
	}

	public void setBgList() {

		// Positions 0 and 1 are the colorize and gallery buttons. Each position i from 2 upward
		// loads asset templates/bg(i-1).jpg, so i=2 loads bg1.jpg.
		for (int i = 0; i < Const.arrBackgrounds.length + 2; i++) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ImageView imgTemplate;
			ImageView imgTemplateBtn;

			if (i == 0 || i == 1) {
				row = inflater.inflate(R.layout.item_bg_template_list_buttons,
						null);
				imgTemplateBtn = (ImageView) row
						.findViewById(R.id.img_template_btn);
				imgTemplateBtn.setTag(i);
				if (i == 0)
					imgTemplateBtn.setImageResource(R.drawable.ic_colorize);
				else if (i == 1)
					imgTemplateBtn.setImageResource(R.drawable.ic_add_a_photo);
				imgTemplateBtn.setOnClickListener(this);
			} else {
				row = inflater.inflate(R.layout.item_bg_template_list, null);
				imgTemplate = (ImageView) row.findViewById(R.id.img_template);

				imgTemplate.setImageBitmap(Const.loadImageFromAsset(activity,
						"templates/bg" + (i - 1) + ".jpg", 7));

				imgTemplate.setTag(i);
				imgTemplate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						posBg = Integer.parseInt(v.getTag().toString());
						// The strip position is sent, not the asset number, so background bgN
						// arrives as N+1.
						listner.onClick(R.id.img_template, posBg);
					}
				});
			}

			llBgList.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		// View ids tell the two buttons apart from the blur toggle. For a button, the tag then
		// selects colorize or gallery.
		if (v.getId() == R.id.img_template_btn) {
			posBg = Integer.parseInt(v.getTag().toString());

			if (posBg == 0) {
				// colorize
				listner.onClick(R.id.img_template_btn, posBg);
			} else if (posBg == 1) {
				// Gallery
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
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

		} else if (v.getId() == R.id.img_blur_bg) {
			// The tint is read from Const.template's blur flag before listner.onClick runs. A set
			// flag gives colorIcons and a clear flag gives colorAccent.
			if (Const.template.isFlagBlur()) {
				imgBlurBg.setImageResource(R.drawable.ic_blur);
				imgBlurBg.setColorFilter(getResources().getColor(
						R.color.colorIcons));
			} else {
				imgBlurBg.setImageResource(R.drawable.ic_blur);
				imgBlurBg.setColorFilter(getResources().getColor(
						R.color.colorAccent));
			}
			listner.onClick(R.id.img_blur_bg, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:
			// Without a data Intent nothing is copied and no crop starts. The try-with-resources
			// closes both streams before startCrop opens the file.
			if (data != null) {
				try {
					try (InputStream inputStream = activity.getContentResolver()
							.openInputStream(data.getData());
							FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
						Const.copyStream(inputStream, fileOutputStream);
					}

					startCrop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case 2:
			try {
				// CropImage returns the saved path in the image-path extra. A null path leaves
				// Const.template unchanged and the host is not notified.
				String filePath = data.getStringExtra("image-path");

				if (filePath != null) {
					Const.template.setTemplate(filePath);
					Const.template.setTemplatetype(2);
					listner.onClick(R.id.img_template_btn, mFileTemp.getPath());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Asks for a 1:1 crop with scaling on the temp file. The result comes back as request 2 in
	 * onActivityResult.
	 */
	public void startCrop() {
		Intent intent = new Intent(activity, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("addtextonphotobackground", true);
		startActivityForResult(intent, 2);
	}
}
