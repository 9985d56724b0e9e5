/*
 * Edits the extra line spacing of the text in the entry selected by Const.viewPos through a 0–500
 * slider and a label that shows the raw value. onCreateView loads the stored spacing before
 * attaching the listener. Once the user has touched the bar, each change is written to the entry,
 * applied to its getTv() view and followed by Const.setStroke(). onRefresh re-syncs the controls
 * with the selected entry, and onPause clears the touch flag.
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

public class FragmentTextLineSpace extends Fragment {
	
	Activity activity;
	View v;
	TextView tvLineSpaceSize;
	SeekBar sbLineSpaceSize;
	boolean flagSeekbarProgress = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		v = inflater.inflate(R.layout.fragment_text_spacing, container, false);

		tvLineSpaceSize = (TextView) v.findViewById(R.id.tv_line_space_size);
		sbLineSpaceSize = (SeekBar) v.findViewById(R.id.sb_line_space_size);
		sbLineSpaceSize.setMax(500);
		tvLineSpaceSize.setText(Integer.toString(Const.arrViews.get(Const.viewPos).getTextlinespace()));
		sbLineSpaceSize.setProgress(Const.arrViews.get(Const.viewPos).getTextlinespace());

		OnSeekBarChangeListener seek = new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				flagSeekbarProgress = true;
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Changes that arrive before the first touch since the last pause are ignored;
				// unlike the opacity slider, they are not snapped back.
				if(flagSeekbarProgress) {
					tvLineSpaceSize.setText(Integer.toString(progress));
					Const.arrViews.get(Const.viewPos).setTextlinespace(progress);
					// The slider value is added as extra spacing while the 1.0 multiplier keeps
					// the normal line height, so progress 0 gives default spacing.
					Const.arrViews.get(Const.viewPos).getTv().setLineSpacing(progress, 1.0f);
					Const.setStroke();
				}
			}
		};
		sbLineSpaceSize.setOnSeekBarChangeListener(seek);
		
		return v;
	}
	
	/**
	 * Depends on onCreateView having assigned the views. While the touch flag is still set, its
	 * setProgress also runs the write branch with the entry's own value.
	 */
	public void onRefresh() {
		tvLineSpaceSize.setText(Integer.toString(Const.arrViews.get(Const.viewPos).getTextlinespace()));
		sbLineSpaceSize.setProgress(Const.arrViews.get(Const.viewPos).getTextlinespace());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		flagSeekbarProgress = false;
	}
}
