/*
 * Drives the rotation of the entry selected by Const.viewPos with a 0–360 slider and a degree
 * label. The stored rotation is read from the shared Const.arrViews entry, re-applied to its
 * getRl() view and loaded into the controls before the listener is attached. After the first
 * touch, each slider change updates the label, the stored value and the view rotation. onRefresh
 * re-reads the selected entry, and onPause clears the touch flag.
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

public class FragmentTextRotate extends Fragment {
	
	Activity activity;
	View v;
	SeekBar sbRotation;
	TextView tvRotation;
	boolean flagSeekbarProgress = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		v = inflater.inflate(R.layout.fragment_control_view, container, false);

		tvRotation = (TextView) v.findViewById(R.id.tv_rotation);
		sbRotation = (SeekBar) v.findViewById(R.id.sb_rotation);
		sbRotation.setMax(360);
		// The int cast truncates for the label and the bar: a stored 45.7 would show as 45, while
		// the line after next applies the untruncated value to the view.
		tvRotation.setText(Integer.toString((int)Const.arrViews.get(Const.viewPos).getRlrotation()));
		sbRotation.setProgress((int)Const.arrViews.get(Const.viewPos).getRlrotation());
		Const.arrViews.get(Const.viewPos).getRl().setRotation(Const.arrViews.get(Const.viewPos).getRlrotation());
		
		OnSeekBarChangeListener seek = new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				flagSeekbarProgress = true;
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Rotation follows the bar only after a touch, and bar positions 0–360 map one to
				// one onto degrees.
				if(flagSeekbarProgress) {
					tvRotation.setText(Integer.toString(progress));
					Const.arrViews.get(Const.viewPos).setRlrotation(progress);
					Const.arrViews.get(Const.viewPos).getRl().setRotation(progress);
				}
			}
		};
		sbRotation.setOnSeekBarChangeListener(seek);
		
		return v;
	}
	
	/**
	 * Needs the views from onCreateView. Unlike onCreateView, it does not re-apply the rotation to
	 * getRl().
	 */
	public void onRefresh() {
		tvRotation.setText(Integer.toString((int)Const.arrViews.get(Const.viewPos).getRlrotation()));
		sbRotation.setProgress((int)Const.arrViews.get(Const.viewPos).getRlrotation());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		flagSeekbarProgress = false;
	}
}
