/*
 * Offers three labels that set the horizontal alignment of the text in the entry selected by
 * Const.viewPos. Each click stores a numeric code in the shared Const.arrViews entry. It also
 * applies the matching Gravity constant to that entry's getTv() view, so the stored code and the
 * on-screen alignment change together.
 */
package com.evvelix.picsart.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvelix.picsart.R;
import com.evvelix.picsart.utils.Const;

public class FragmentTextGravity extends Fragment implements OnClickListener {

	Activity activity;
	View v;
	TextView tvGravityLeft, tvGravityCenter, tvGravityRight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		View v = inflater.inflate(R.layout.fragment_text_gravity, container, false);
		tvGravityLeft = (TextView) v.findViewById(R.id.tv_gravity_left);
		tvGravityCenter = (TextView) v.findViewById(R.id.tv_gravity_center);
		tvGravityRight = (TextView) v.findViewById(R.id.tv_gravity_right);
		
		// The fragment itself handles all three clicks and tells them apart by view id in onClick.
		tvGravityLeft.setOnClickListener(this);
		tvGravityCenter.setOnClickListener(this);
		tvGravityRight.setOnClickListener(this);
		
		return v;
	}

	/**
	 * A click on any other view matches none of the ids and changes nothing.
	 */
	@Override
	public void onClick(View v) {
		// Stored gravity: 0 = left, 1 = center, 2 = right
		if(v.getId() == R.id.tv_gravity_left) {
			Const.arrViews.get(Const.viewPos).setGravity(0);
			Const.arrViews.get(Const.viewPos).getTv().setGravity(Gravity.LEFT);
		}
		else if(v.getId() == R.id.tv_gravity_center) {
			Const.arrViews.get(Const.viewPos).setGravity(1);
			Const.arrViews.get(Const.viewPos).getTv().setGravity(Gravity.CENTER_HORIZONTAL);
		}
		else if(v.getId() == R.id.tv_gravity_right) {
			Const.arrViews.get(Const.viewPos).setGravity(2);
			Const.arrViews.get(Const.viewPos).getTv().setGravity(Gravity.RIGHT);
		}
	}
}
