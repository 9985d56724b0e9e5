/*
 * Shows a 0–255 slider and a percentage label that edit the opacity of the entry selected by
 * Const.viewPos in the shared Const.arrViews list. onCreateView loads the stored opacity into the
 * controls and only then attaches the listener. The listener writes user changes to both the entry
 * and its getIv() element, and onRefresh re-syncs the controls with whichever entry is selected.
 * flagSeekbarProgress is raised on the first touch and lowered again in onPause.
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

public class FragmentOpacity extends Fragment {
	
	Activity activity;
	View v;
	SeekBar sbOpacity;
	TextView tvOpacity;
	boolean flagSeekbarProgress = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		// Reuses the text size layout for the opacity slider
		v = inflater.inflate(R.layout.fragment_text_size, container, false);

		tvOpacity = (TextView) v.findViewById(R.id.tv_font_size);
		sbOpacity = (SeekBar) v.findViewById(R.id.sb_font_size);
		sbOpacity.setMax(255);
		// Percent label: 128 / 2.55 = 50.19, which the int cast truncates to 50%.
		tvOpacity.setText(Integer.toString((int)(Const.arrViews.get(Const.viewPos).getOpacity() / 2.55)) + "%");
		sbOpacity.setProgress(Const.arrViews.get(Const.viewPos).getOpacity());

		OnSeekBarChangeListener seek = new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				flagSeekbarProgress = true;
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Before any touch since the last pause, progress changes snap back to the stored
				// opacity, so the bar can only show the entry's value. The flag stays set after
				// the finger lifts, so later setProgress calls from onRefresh also take this
				// branch.
				if(flagSeekbarProgress) {
					tvOpacity.setText(Integer.toString((int)(progress / 2.55)) + "%");
					Const.arrViews.get(Const.viewPos).setOpacity(progress);
					Const.arrViews.get(Const.viewPos).getIv().setAlpha(progress);
				} else {
					seekBar.setProgress(Const.arrViews.get(Const.viewPos).getOpacity());
				}
			}
		};
		// The listener is attached only after the initial setProgress, so loading the stored value
		// triggers no callback.
		sbOpacity.setOnSeekBarChangeListener(seek);
		
		return v;
	}
	
	/**
	 * Uses the views assigned in onCreateView, so it must not run before that.
	 */
	public void onRefresh() {
		tvOpacity.setText(Integer.toString((int)(Const.arrViews.get(Const.viewPos).getOpacity() / 2.55)) + "%");
		sbOpacity.setProgress(Const.arrViews.get(Const.viewPos).getOpacity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		flagSeekbarProgress = false;
	}
}
