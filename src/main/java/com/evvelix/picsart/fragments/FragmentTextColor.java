/*
 * Builds a row of color swatches that set the text color of the entry selected by Const.viewPos,
 * with a leading button that hands control to the host activity. Row 0 forwards its click through
 * the ClickListner that the activity must implement. Each later row i shows palette entry
 * Const.arrCollageColorBg[i - 1]. When tapped, it stores that color in the entry, applies it to
 * the entry's getTv() view and then calls Const.setStroke().
 */
package com.evvelix.picsart.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvelix.picsart.R;
import com.evvelix.picsart.interfaces.ClickListner;
import com.evvelix.picsart.utils.Const;

public class FragmentTextColor extends Fragment {

	Activity activity;
	View v;
	LinearLayout llColorList;
	View row;
	ClickListner listner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		// The host activity must implement ClickListner, or this cast throws ClassCastException.
		listner = (ClickListner) activity;
		v = inflater.inflate(R.layout.fragment_text_color, container, false);
		llColorList = (LinearLayout) v.findViewById(R.id.ll_color_list);

		// One extra iteration makes room for the leading button, so a palette of 10 colors yields
		// 11 rows, indexes 0 to 10.
		for (int i = 0; i < Const.arrCollageColorBg.length + 1; i++) {

			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if(i==0){
				row = vi.inflate(R.layout.item_bg_template_list_buttons, null);
				
				ImageView imgTemplateBtn = (ImageView) row.findViewById(R.id.img_template_btn);
				imgTemplateBtn.setTag(i);
				imgTemplateBtn.setImageResource(R.drawable.ic_colorize);
				imgTemplateBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the row index, 0 here, which is passed to the host
						// together with the list's id.
						int p = Integer.parseInt(v.getTag().toString());
						listner.onClick(R.id.ll_color_list,p);
					}
				});
				
			}else{
				row = vi.inflate(R.layout.item_text_color_list, null);
				
				ImageView imgColor = (ImageView) row.findViewById(R.id.img_color_list);
				final GradientDrawable gd = new GradientDrawable();
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// so every palette entry must be a valid color string.
				gd.setColor(Color.parseColor(Const.arrCollageColorBg[i - 1]));
				gd.setCornerRadius(10);
				gd.setShape(GradientDrawable.OVAL);
				imgColor.setImageDrawable(gd);
				imgColor.setTag(i);
				
				imgColor.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int p = Integer.parseInt(v.getTag().toString());
						// Removes the one-slot shift caused by the leading button: tag 3 selects
						// palette entry 2.
						p = p - 1;
						Const.arrViews.get(Const.viewPos).setTextcolor(Color.parseColor(Const.arrCollageColorBg[p]));
						Const.arrViews.get(Const.viewPos).getTv().setTextColor(Color.parseColor(Const.arrCollageColorBg[p]));
						Const.setStroke();
					}
				});
			}

			llColorList.addView(row);
		}
		return v;
	}
}
