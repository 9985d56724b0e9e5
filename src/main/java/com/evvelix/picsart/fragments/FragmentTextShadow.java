/*
 * Controls a text shadow for the entry selected by Const.viewPos through a 0–25 size slider plus a
 * row of buttons and color swatches. Row 0 turns the shadow off, and row 1 forwards to the host
 * activity's ClickListner. Each row from 2 on stores Const.arrCollageColorBg[i - 2] as the shadow
 * color and turns the shadow on. Every change is written to the shared Const.arrViews entry before
 * Const.setShadow() is called, and the slider is enabled only while that entry has its shadow flag
 * set.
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
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.evvelix.picsart.R;
import com.evvelix.picsart.interfaces.ClickListner;
import com.evvelix.picsart.utils.Const;

public class FragmentTextShadow extends Fragment {

	Activity activity;
	View v;
	SeekBar sbShadowSize;
	LinearLayout llShadowColorList;
	View row;
	ClickListner listner;
	/**
	 * Has no initializer, so it starts false as a Java field default; it is set on the first touch
	 * and cleared in onPause.
	 */
	boolean flagSeekbarProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		listner = (ClickListner) activity;
		v = inflater.inflate(R.layout.fragment_text_shadow, container, false);
		llShadowColorList = (LinearLayout) v.findViewById(R.id.ll_shadow_color_list);
		
		sbShadowSize = (SeekBar) v.findViewById(R.id.sb_shadow_size);
		sbShadowSize.setMax(25);
		sbShadowSize.setProgress(Const.arrViews.get(Const.viewPos).getTextshadowsize());
		// A disabled bar takes no touches, so the size can only be changed while the shadow is on.
		sbShadowSize.setEnabled(Const.arrViews.get(Const.viewPos).isTextshadow());

		OnSeekBarChangeListener seek = new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				flagSeekbarProgress = true;
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only the stored size changes here, and then Const.setShadow() is called with no
				// arguments.
				if(flagSeekbarProgress) {
					Const.arrViews.get(Const.viewPos).setTextshadowsize(progress);
					Const.setShadow();
				}
			}
		};
		sbShadowSize.setOnSeekBarChangeListener(seek);

		// Two leading buttons come before the palette, so a palette of 10 colors gives 12 rows,
		// indexes 0 to 11.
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
				
				imgTemplateBtn.setTag(i);
				imgTemplateBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int p = Integer.parseInt(v.getTag().toString());
						
						// Turning the shadow off also disables the size bar, which re-reads the
						// flag just stored rather than taking false directly.
						if(p == 0) {
							Const.arrViews.get(Const.viewPos).setTextshadow(false);
							sbShadowSize.setEnabled(Const.arrViews.get(Const.viewPos).isTextshadow());
							Const.setShadow();
						} else if(p == 1) {
							// The tag value 1 is passed on together with the list's id, and the
							// host activity decides what follows.
							listner.onClick(R.id.ll_shadow_color_list,p);
						}
					}
				});
				
			} else {
				row = vi.inflate(R.layout.item_text_color_list, null);
				
				ImageView imgColor = (ImageView) row.findViewById(R.id.img_color_list);
				final GradientDrawable gd = new GradientDrawable();
				gd.setColor(Color.parseColor(Const.arrCollageColorBg[i - 2]));
				gd.setCornerRadius(10);
				gd.setShape(GradientDrawable.OVAL);
				imgColor.setImageDrawable(gd);
				imgColor.setTag(i);
				
				imgColor.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int p = Integer.parseInt(v.getTag().toString());
						// Removes the two-button offset: tag 5 selects palette entry 3.
						p = p - 2;
						// Picking a color always turns the shadow on, so the size bar becomes
						// usable again after row 0 disabled it.
						Const.arrViews.get(Const.viewPos).setTextshadow(true);
						Const.arrViews.get(Const.viewPos).setTextshadowcolor(Color.parseColor(Const.arrCollageColorBg[p]));
						sbShadowSize.setEnabled(Const.arrViews.get(Const.viewPos).isTextshadow());
						Const.setShadow();
					}
				});
			}
			llShadowColorList.addView(row);
		}
		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		flagSeekbarProgress = false;
	}
	
	/**
	 * Needs the views from onCreateView. Restores both the slider position and its enabled state
	 * from the selected entry.
	 */
	public void onRefresh() {
		sbShadowSize.setProgress(Const.arrViews.get(Const.viewPos).getTextshadowsize());
		sbShadowSize.setEnabled(Const.arrViews.get(Const.viewPos).isTextshadow());
	}

}
