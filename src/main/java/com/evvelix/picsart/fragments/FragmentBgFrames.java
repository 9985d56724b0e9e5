/*
 * Builds a horizontal strip of frame choices with an opacity slider, and reports each choice to
 * the hosting activity through its ClickListner callback under the id R.id.ll_frame_list. The
 * strip starts with two fixed buttons, colorize and reset, followed by one thumbnail per entry in
 * Const.arrFrames. Each item's tag holds its strip position, so one onClick can tell them apart.
 * The slider reads and writes the shared Const.frames state, and the host is notified after each
 * change.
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
import android.widget.SeekBar;

import com.evvelix.picsart.R;
import com.evvelix.picsart.interfaces.ClickListner;
import com.evvelix.picsart.utils.Const;

public class FragmentBgFrames extends Fragment implements View.OnClickListener {

	View row = null;
	SeekBar sbFrameOpacity;
	LinearLayout llFrameList;
	// Default Position 0 for Selected
	int posBg = 0;

	/**
	 * onCreateView casts the hosting activity to ClickListner without a check, so a host that does
	 * not implement it fails with ClassCastException.
	 */
	ClickListner listner;
	Activity activity;

	/**
	 * Set when a drag starts and cleared in onPause, so an opacity value is stored only after a
	 * real touch on the slider.
	 */
	boolean flagSeekbarProgress = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		listner = (ClickListner) activity;

		View v = inflater.inflate(R.layout.fragment_bg_frames, container, false);
		llFrameList = (LinearLayout) v.findViewById(R.id.ll_frame_list);
		sbFrameOpacity = (SeekBar) v.findViewById(R.id.sb_frame_opacity);

		// A maximum of 255 makes the progress a 0–255 alpha value that is stored as is. The slider
		// is disabled while no frame is applied.
		sbFrameOpacity.setMax(255);
		sbFrameOpacity.setProgress(Const.frames.getFrameopacity());
		sbFrameOpacity.setEnabled(Const.frames.isFrame());
		sbFrameOpacity
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (flagSeekbarProgress) {
							Const.frames.setFrameopacity(seekBar.getProgress());
							// A position of -1 tells the listener that this is an opacity change,
							// not a selection in the strip.
							listner.onClick(R.id.ll_frame_list, -1);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						flagSeekbarProgress = true;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});
		setFrameList();

		return v;
	}

	public void setFrameList() {

		// Two slots come before the frames: positions 0 and 1 are buttons, and each position i
		// from 2 upward loads asset frame(i-1). With three frames the loop runs i=0..4 and loads
		// frame1 to frame3.
		for (int i = 0; i < Const.arrFrames.length + 2; i++) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ImageView imgTemplate;
			ImageView imgTemplateBtn;

			if (i == 0 || i == 1) {
				row = inflater.inflate(R.layout.item_bg_template_list_buttons,
						null);
				imgTemplateBtn = (ImageView) row
						.findViewById(R.id.img_template_btn);
				imgTemplateBtn.setTag(i);
				if (i == 0)
					imgTemplateBtn.setImageResource(R.drawable.ic_colorize);
				else if (i == 1)
					imgTemplateBtn
							.setImageResource(R.drawable.ic_reload_view);

				imgTemplateBtn.setOnClickListener(this);

			} else {
				row = inflater.inflate(R.layout.item_bg_template_list, null);
				imgTemplate = (ImageView) row.findViewById(R.id.img_template);
				imgTemplate.setImageBitmap(Const.loadImageFromAsset(activity,
						"frames/frame" + (i - 1) + ".png", 8));
				imgTemplate.setTag(i);
				imgTemplate.setOnClickListener(this);

			}

			llFrameList.addView(row);
		}
	}

	@Override
	public void onClick(View v) {

		// The tag is the strip position set in setFrameList.
		posBg = Integer.parseInt(v.getTag().toString());
		// Colorize is passed on only while a frame is applied. Reset returns the opacity to full
		// and locks the slider. Any other position enables the slider and passes the position on
		// unchanged.
		if (posBg == 0) {
			// colorize
			if (Const.frames.isFrame())
				listner.onClick(R.id.ll_frame_list, posBg);

		} else if (posBg == 1) {
			// reset frame
			sbFrameOpacity.setProgress(255);
			sbFrameOpacity.setEnabled(false);
			listner.onClick(R.id.ll_frame_list, posBg);

		} else {
			// Frames
			sbFrameOpacity.setEnabled(true);
			listner.onClick(R.id.ll_frame_list, posBg);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		flagSeekbarProgress = false;
	}
}
