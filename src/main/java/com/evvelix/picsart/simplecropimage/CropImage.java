/*
 * Hosts CropView for one picture. It decodes the file named by the image-path extra at a reduced
 * size, hands that bitmap to the view with the requested aspect, and on Save cuts the chosen
 * rectangle from the same decoded bitmap and overwrites the file with the result. A missing path,
 * a file that cannot be decoded and a failed write each show a toast and end with RESULT_CANCELED.
 */
package com.evvelix.picsart.simplecropimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.evvelix.picsart.R;

import java.io.FileOutputStream;

/**
 * Crops the picture at extra "image-path" to extra aspectX:aspectY. Save writes the crop (JPEG)
 * back to the same path and returns it as extra "image-path"; Cancel returns RESULT_CANCELED.
 */
public class CropImage extends AppCompatActivity {

	static final int IMAGE_MAX_SIZE = 1024;

	CropView cropView;
	Button btnSave, btnCancel;
	String imagePath;
	Bitmap bmImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		getSupportActionBar().hide();

		cropView = (CropView) findViewById(R.id.crop_view);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnCancel = (Button) findViewById(R.id.btn_cancel);

		imagePath = getIntent().getStringExtra("image-path");
		int aspectX = getIntent().getIntExtra("aspectX", 1);
		// Each aspect extra defaults to 1, so missing extras give a square crop; CropView itself
		// turns non-positive values into 1.
		int aspectY = getIntent().getIntExtra("aspectY", 1);

		bmImage = imagePath == null ? null : decodeImage(imagePath);
		if (bmImage == null) {
			Toast.makeText(this, getResources().getString(R.string.str_fail_load), Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropView.setImage(bmImage, aspectX, aspectY);

		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Rect r = cropView.getCropRect();
				// The crop rectangle is in pixels of the decoded bitmap, so a sampled picture is
				// saved smaller. For example, a 4000x3000 file sampled by 4 becomes a 1000x750
				// bitmap, and no crop can be larger than that.
				Bitmap bmCrop = Bitmap.createBitmap(bmImage, r.left, r.top, r.width(), r.height());
				try {
					FileOutputStream out = new FileOutputStream(imagePath);
					// The crop is written as JPEG at quality 90 whatever the file's first format
					// was, and it replaces the file at the same path.
					bmCrop.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CropImage.this, getResources().getString(R.string.str_fail_load), Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				Intent data = new Intent();
				data.putExtra("image-path", imagePath);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	// decodes with a power-of-two inSampleSize so the longer side is at most IMAGE_MAX_SIZE
	private Bitmap decodeImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds-only pass decodes no pixels. It leaves the sizes at zero or below when the
		// file cannot be read as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		// For example, with 3000x2000: 3000 is over 1024, then 3000/2 = 1500 is over 1024, then
		// 3000/4 = 750 is not, so the sample size is 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > IMAGE_MAX_SIZE)
			sample *= 2;
		// A fresh Options object is used so that inJustDecodeBounds is off and this pass returns
		// real pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
