/*
 * Sets the text size of the entry selected by Const.viewPos with a 0–200 slider and a label that
 * shows the raw value. The stored size is loaded into the controls before the listener is
 * attached. After the first touch, each change updates the label, the shared Const.arrViews entry
 * and its getTv() view, then calls Const.setStroke(). onRefresh re-syncs the controls with the
 * selected entry, and onPause clears the touch flag.
 */
package com.evvelix.picsart.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.evvelix.picsart.R;
import com.evvelix.picsart.utils.Const;

public class FragmentTextSize extends Fragment {
	
	Activity activity;
	View v;
	SeekBar sbFontSize;
	TextView tvFontSize;
	boolean flagSeekbarProgress = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		v = inflater.inflate(R.layout.fragment_text_size, container, false);

		tvFontSize = (TextView) v.findViewById(R.id.tv_font_size);
		sbFontSize = (SeekBar) v.findViewById(R.id.sb_font_size);
		sbFontSize.setMax(200);
		tvFontSize.setText(Integer.toString(Const.arrViews.get(Const.viewPos).getTextsize()));
		sbFontSize.setProgress(Const.arrViews.get(Const.viewPos).getTextsize());

		OnSeekBarChangeListener seek = new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				flagSeekbarProgress = true;
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(flagSeekbarProgress) {
					tvFontSize.setText(Integer.toString(progress));
					Const.arrViews.get(Const.viewPos).setTextsize(progress);
					// The slider value goes unchanged to the label, the entry and the view, so all
					// three hold the same number after each change.
					Const.arrViews.get(Const.viewPos).getTv().setTextSize(progress);
					Const.setStroke();
				}
			}
		};
		// Attached after the initial setProgress, so loading the stored size does not write it
		// back.
		sbFontSize.setOnSeekBarChangeListener(seek);
		
		return v;
	}
	
	/**
	 * Uses the views assigned in onCreateView, so it must not run before that.
	 */
	public void onRefresh() {
		tvFontSize.setText(Integer.toString(Const.arrViews.get(Const.viewPos).getTextsize()));
		sbFontSize.setProgress(Const.arrViews.get(Const.viewPos).getTextsize());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		flagSeekbarProgress = false;
	}
}
