/*
 * Shows one thumbnail per drawable in Const.arrSmily. A tap sends that thumbnail's index to the
 * hosting activity through ClickListner under the id R.id.ll_sticker_list. The host must implement
 * ClickListner, because onCreateView casts it.
 */
package com.evvelix.picsart.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvelix.picsart.R;
import com.evvelix.picsart.interfaces.ClickListner;
import com.evvelix.picsart.utils.Const;

public class FragmentBgStickers extends Fragment {

	View row = null;
	LinearLayout llStickerList;
	// Default Position 0 for Selected
	int posSticker = 0;
	ClickListner listner;
	Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		listner = (ClickListner) activity;

		View v = inflater.inflate(R.layout.fragment_bg_stickers, container,
				false);
		llStickerList = (LinearLayout) v.findViewById(R.id.ll_sticker_list);
		setStickerList();
		return v;
	}

	public void setStickerList() {

		// This strip has no leading buttons, so each tag equals the array index itself.
		for (int i = 0; i < Const.arrSmily.length; i++) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_bg_template_list, null);
			ImageView imgTemplate = (ImageView) row
					.findViewById(R.id.img_template);
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// An inSampleSize of 2 decodes at half the width and half the height, which is a
			// quarter of the pixels. That is enough for a thumbnail and keeps memory use down.
			bmOptions.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					Const.arrSmily[i], bmOptions);
			imgTemplate.setImageBitmap(bitmap);
			imgTemplate.setTag(i);
			imgTemplate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the index set just above, so index 0 is the first sticker.
					posSticker = Integer.parseInt(v.getTag().toString());
					listner.onClick(R.id.ll_sticker_list, posSticker);
				}
			});
			llStickerList.addView(row);
		}

	}
}
