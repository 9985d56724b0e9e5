/*
 * Fills a vertical list with one sample row per font. The first row uses the system default
 * typeface and the others load the asset paths in Const.arrFonts. Tapping a row stores its index
 * as the text style of the view chosen by Const.viewPos, then applies that style through
 * Const.setFontStyle.
 */
package com.evvelix.picsart.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvelix.picsart.R;
import com.evvelix.picsart.utils.Const;

public class FragmentTextFont extends Fragment {

	Activity activity;
	View v;
	LinearLayout llFontList;
	View row;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		v = inflater.inflate(R.layout.fragment_text_font, container, false);
		llFontList = (LinearLayout) v.findViewById(R.id.ll_font_list);

		// Textstyle 0 is the default font, then one entry per font of Const.arrFonts
		for (int i = 0; i < Const.arrFonts.length + 1; i++) {

			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated with no parent, so the layout parameters of its XML root are not
			// used and the LinearLayout gives it default ones.
			row = vi.inflate(R.layout.item_text_font_list, null);

			TextView tvFont = (TextView) row.findViewById(R.id.tv_font);
			if (i == 0)
				tvFont.setTypeface(Typeface.DEFAULT);
			else
				tvFont.setTypeface(Typeface.createFromAsset(activity.getAssets(), Const.arrFonts[i - 1]));
			// The tag holds i, so index 0 stands for the default font and any other index i stands
			// for arrFonts[i - 1].
			tvFont.setTag(i);
			tvFont.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int p = Integer.parseInt(v.getTag().toString());
					// Const.viewPos is read at tap time, so the font goes to the view that is
					// selected then, not to the one selected when the list was built.
					Const.arrViews.get(Const.viewPos).setTextstyle(p);
					Const.setFontStyle(activity, Const.arrViews.get(Const.viewPos).getTv(), Const.viewPos);
				}
			});
			llFontList.addView(row);
		}
		return v;
	}
}
