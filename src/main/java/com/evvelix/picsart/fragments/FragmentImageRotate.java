/*
 * Binds a 0–360 slider and a label to the rotation of the layer that Const.viewPos selects in
 * Const.arrViews. Dragging writes the angle to the layer's stored rotation and to its
 * RelativeLayout at once. onRefresh reloads the label and slider from the layer at the current
 * Const.viewPos.
 */
package com.evvelix.picsart.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvelix.picsart.R;
import com.evvelix.picsart.utils.Const;

public class FragmentImageRotate extends Fragment  {

	SeekBar sbRotation;
	View v;
	TextView tvRotation;
	Activity activity;
	/**
	 * Set on the first touch and cleared in onPause. Until a touch, setProgress calls from
	 * onCreateView or onRefresh do not write back to the layer.
	 */
	boolean flagSeekbarProgress = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		v = inflater.inflate(R.layout.fragment_control_view, container, false);
		tvRotation = (TextView) v.findViewById(R.id.tv_rotation);
		sbRotation = (SeekBar) v.findViewById(R.id.sb_rotation);

		// A range of 0–360 covers a full turn in whole degrees. The stored float angle is cut to
		// an int for the label and slider.
		sbRotation.setMax(360);
		tvRotation.setText(Integer.toString((int) Const.arrViews
				.get(Const.viewPos).getRlrotation()));
		sbRotation
				.setProgress((int) Const.arrViews.get(Const.viewPos)
						.getRlrotation());
		// Applies the stored angle to the view when the fragment opens, so the layer matches the
		// slider.
		Const.arrViews.get(Const.viewPos).getRl()
				.setRotation(Const.arrViews.get(Const.viewPos).getRlrotation());

		sbRotation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				flagSeekbarProgress=true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (flagSeekbarProgress) {
					tvRotation.setText(Integer.toString(progress));
					// Both the stored value and the view are updated, so later reads of
					// getRlrotation match what is on screen.
					Const.arrViews.get(Const.viewPos).setRlrotation(progress);
					Const.arrViews.get(Const.viewPos).getRl().setRotation(progress);
				}
				
			}
		});
		return v;
	}
	public void onRefresh() {
		tvRotation.setText(Integer.toString((int) Const.arrViews
				.get(Const.viewPos).getRlrotation()));
		sbRotation.setProgress((int) Const.arrViews.get(Const.viewPos)
				.getRlrotation());
	}
	@Override
	public void onPause() {
		super.onPause();
		flagSeekbarProgress=false;
	}
}
