/*
 * Offers crop, a 90-degree rotate and horizontal or vertical flips for the layer that
 * Const.viewPos selects in the shared Const.arrViews list. Rotate and flip build a transformed
 * copy of the layer's bitmap, store it back in the layer and show it in the layer's ImageView.
 * Rotate also swaps the layer's stored width and height and applies its layout again. Crop writes
 * the bitmap to mFileTemp and opens CropImage on it with request code 1. On return, the cropped
 * file is decoded into the layer and the host is told through ClickListner.
 */
package com.evvelix.picsart.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvelix.picsart.R;
import com.evvelix.picsart.interfaces.ClickListner;
import com.evvelix.picsart.simplecropimage.CropImage;
import com.evvelix.picsart.utils.Const;

import java.io.File;
import java.io.FileOutputStream;

public class FragmentImageCrop extends Fragment implements View.OnClickListener {

	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	public static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Holds the picture that CropImage edits. onCreateView places it on external storage when that
	 * is mounted, otherwise in the app's internal files directory.
	 */
	File mFileTemp;
	View v;
	Activity activity;
	TextView tvImageCrop, tvImageRotate, tvImageFlipHorizontal,
			tvImageFlipVertical;
	ClickListner listner;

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

		View v = inflater.inflate(R.layout.fragment_image_crop, container,
				false);

		tvImageCrop = (TextView) v.findViewById(R.id.tv_image_crop);
		tvImageRotate = (TextView) v.findViewById(R.id.tv_image_rotate);
		tvImageFlipHorizontal = (TextView) v
				.findViewById(R.id.tv_image_flip_horizontal);
		tvImageFlipVertical = (TextView) v
				.findViewById(R.id.tv_image_flip_vertical);

		tvImageCrop.setOnClickListener(this);
		tvImageRotate.setOnClickListener(this);
		tvImageFlipHorizontal.setOnClickListener(this);
		tvImageFlipVertical.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.tv_image_rotate) {
			// postRotate(90) turns the picture a quarter turn clockwise. createBitmap returns a
			// bitmap sized to the rotated bounds, so a 400x300 bitmap becomes 300x400.
			Matrix matrix = new Matrix();
			matrix.postRotate(90);

			Bitmap bm = Const.arrViews.get(Const.viewPos).getImagebitmap();
			int w = Const.arrViews.get(Const.viewPos).getRlwidth();
			int h = Const.arrViews.get(Const.viewPos).getRlheight();

			// The layer box swaps its size to match, so a 200x100 box becomes 100x200. Its stored
			// x and y stay as they are and become its margins.
			Const.arrViews.get(Const.viewPos).setRlheight(w);
			Const.arrViews.get(Const.viewPos).setRlwidth(h);

			Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, false);

			Const.arrViews.get(Const.viewPos).setImagebitmap(newBm);

			// Fresh LayoutParams carry no earlier margins, so all four margins are set again here.
			RelativeLayout.LayoutParams mViewLP = new RelativeLayout.LayoutParams(
					Const.arrViews.get(Const.viewPos).getRlwidth(),
					Const.arrViews.get(Const.viewPos).getRlheight());
			mViewLP.leftMargin = (int) Const.arrViews.get(Const.viewPos)
					.getRlx();
			mViewLP.topMargin = (int) Const.arrViews.get(Const.viewPos).getRly();
			mViewLP.rightMargin = (int) getResources().getDimension(
					R.dimen.view_right_margin);
			mViewLP.bottomMargin = (int) getResources().getDimension(
					R.dimen.view_bottom_margin);

			Const.arrViews.get(Const.viewPos).getRl().setLayoutParams(mViewLP);
			Const.arrViews.get(Const.viewPos).getIv().setImageBitmap(newBm);

		} else if (v.getId() == R.id.tv_image_flip_horizontal) {
			Matrix matrix = new Matrix();
			// Flip the bitmap horizontally
			matrix.preScale(-1.0f, 1.0f);

			// Scaling x by -1 mirrors left to right and keeps the size, so unlike rotate the layer
			// box keeps its layout.
			Bitmap bm = Const.arrViews.get(Const.viewPos).getImagebitmap();

			Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, false);

			Const.arrViews.get(Const.viewPos).setImagebitmap(newBm);
			Const.arrViews.get(Const.viewPos).getIv().setImageBitmap(newBm);

		} else if (v.getId() == R.id.tv_image_flip_vertical) {
			Matrix matrix = new Matrix();
			// Flip the bitmap vertically
			matrix.preScale(1.0f, -1.0f);
			// Scaling y by -1 mirrors top to bottom, and as with the horizontal flip the size
			// stays the same.
			Bitmap bm = Const.arrViews.get(Const.viewPos).getImagebitmap();

			Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, false);

			Const.arrViews.get(Const.viewPos).setImagebitmap(newBm);
			Const.arrViews.get(Const.viewPos).getIv().setImageBitmap(newBm);

		} else if (v.getId() == R.id.tv_image_crop) {
			Log.d("test", "tv_image_crop");
			// CropImage works on the file: fill it with the selected layer's picture
			try {
				FileOutputStream out = new FileOutputStream(mFileTemp);
				// PNG is lossless, so the quality argument of 100 does not change the output.
				Const.arrViews.get(Const.viewPos).getImagebitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(activity, CropImage.class);
			intent.putExtra("image-path", mFileTemp.getPath());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("addtextonphoto", true);

			// Request code 1 is the one that onActivityResult handles.
			startActivityForResult(intent, 1);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:
			try {
				// CropImage returns the saved path in the image-path extra. The file is decoded
				// into the layer at full size, and the host receives the path.
				String filePath = data.getStringExtra("image-path");

				if (filePath != null) {

					Log.d("test", "Const.viewPos:" + Const.viewPos);
					Const.arrViews.get(Const.viewPos).setImagebitmap(
							BitmapFactory.decodeFile(filePath));
					listner.onClick(R.id.tv_image_crop, filePath);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}
}
