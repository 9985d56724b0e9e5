/*
 * Lists stroke options for the text in the entry selected by Const.viewPos. Row 0 turns the stroke
 * off, row 1 forwards to the host activity's ClickListner, and each row from 2 on is a swatch for
 * Const.arrCollageColorBg[i - 2]. Tapping a swatch turns the stroke on and stores its color in the
 * shared Const.arrViews entry. Every change made here is followed by Const.setStroke(), and unlike
 * the shadow fragment there is no size slider.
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

public class FragmentTextStroke extends Fragment {

	Activity activity;
	View v;
	LinearLayout llStrokeColorList;
	View row;
	ClickListner listner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		// The host activity must implement ClickListner, or this cast throws ClassCastException.
		listner = (ClickListner) activity;
		v = inflater.inflate(R.layout.fragment_text_stroke, container, false);
		llStrokeColorList = (LinearLayout) v.findViewById(R.id.ll_stroke_color_list);

		// Two buttons come before the palette, so every swatch index is offset by 2: 10 colors
		// give rows 0 to 11.
		for (int i = 0; i < Const.arrCollageColorBg.length + 2; i++) {

			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if(i==0 || i==1) {
				row = vi.inflate(R.layout.item_bg_template_list_buttons, null);
				
				ImageView imgTemplateBtn = (ImageView) row.findViewById(R.id.img_template_btn);
				
				if(i==0)
					imgTemplateBtn.setImageResource(R.drawable.ic_reload_view);
				else if(i==1)
					imgTemplateBtn.setImageResource(R.drawable.ic_colorize);
				
				// The row index travels in the tag and is parsed back in onClick to choose the
				// action.
				imgTemplateBtn.setTag(i);
				imgTemplateBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int p = Integer.parseInt(v.getTag().toString());
						
						if(p == 0) {
							Const.arrViews.get(Const.viewPos).setTextstroke(false);
							Const.setStroke();
						} else if(p == 1) {
							// Only position 1 and the list's id reach the host; this fragment
							// changes nothing itself for this button.
							listner.onClick(R.id.ll_stroke_color_list,p);
						}
					}
				});
				
			}else{
				row = vi.inflate(R.layout.item_text_color_list, null);
				
				ImageView imgColor = (ImageView) row.findViewById(R.id.img_color_list);
				final GradientDrawable gd = new GradientDrawable();
				// Color.parseColor throws IllegalArgumentException on a string it cannot read, so
				// every palette entry must parse.
				gd.setColor(Color.parseColor(Const.arrCollageColorBg[i - 2]));
				gd.setCornerRadius(10);
				gd.setShape(GradientDrawable.OVAL);
				imgColor.setImageDrawable(gd);
				imgColor.setTag(i);
				
				imgColor.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int p = Integer.parseInt(v.getTag().toString());
						p = p - 2;
						Const.arrViews.get(Const.viewPos).setTextstroke(true);
						Const.arrViews.get(Const.viewPos).setTextstrokecolor(Color.parseColor(Const.arrCollageColorBg[p]));
						Const.setStroke();
					}
				});
			}
			llStrokeColorList.addView(row);
		}
		return v;
	}
}
