/*
 * Shows one preview per entry in Const.arrEffectsImages, loaded from the effects asset folder. A
 * tap sends that entry's index to the hosting activity through ClickListner under the id
 * R.id.ll_effect_list. The host must implement ClickListner, because onCreateView casts it.
 */
package com.evvelix.picsart.fragments;

import android.app.Activity;
import android.content.Context;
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

public class FragmentImageFilter extends Fragment {

	View row = null;
	LinearLayout llEffectList;
	// Default Position 0 for Selected
	int pos = 0;
	ClickListner listner;
	Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		listner = (ClickListner) activity;

		View v = inflater
				.inflate(R.layout.fragment_image_effect, container, false);
		llEffectList = (LinearLayout) v.findViewById(R.id.ll_effect_list);
		setFilterList();
		return v;
	}

	public void setFilterList() {

		// There are no leading buttons, so each tag equals the array index.
		for (int i = 0; i < Const.arrEffectsImages.length; i++) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_bg_template_list, null);
			ImageView imgTemplate = (ImageView) row
					.findViewById(R.id.img_template);

			// Each array entry is a file name under effects/, so entry i loads effects/ followed
			// by arrEffectsImages[i].
			imgTemplate.setImageBitmap(Const.loadImageFromAsset(activity,
					"effects/" + Const.arrEffectsImages[i], 1));

			imgTemplate.setTag(i);
			imgTemplate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pos = Integer.parseInt(v.getTag().toString());
					listner.onClick(R.id.ll_effect_list, pos);
				}
			});
			llEffectList.addView(row);
		}

	}
}
