package com.evvelix.picsart.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.evvelix.picsart.fragments.FragmentTextColor;
import com.evvelix.picsart.fragments.FragmentTextFont;
import com.evvelix.picsart.fragments.FragmentTextGravity;
import com.evvelix.picsart.fragments.FragmentTextLineSpace;
import com.evvelix.picsart.fragments.FragmentTextRotate;
import com.evvelix.picsart.fragments.FragmentTextShadow;
import com.evvelix.picsart.fragments.FragmentTextSize;
import com.evvelix.picsart.fragments.FragmentTextStroke;

/**
 * Text tabs: rotate, gravity, font, colour, size, stroke, shadow, line space.
 */
public class PagerAdapterText extends FragmentStatePagerAdapter {

    CharSequence titles[];
    int count;
    Context mContext;
    // the fragments the pager holds now, by position
    SparseArray<Fragment> arrFragments = new SparseArray<>();

    public PagerAdapterText(FragmentManager fm, CharSequence titles[], int count, Context context) {
        super(fm);
        this.titles = titles;
        this.count = count;
        this.mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FragmentTextRotate();
            case 1:
                return new FragmentTextGravity();
            case 2:
                return new FragmentTextFont();
            case 3:
                return new FragmentTextColor();
            case 4:
                return new FragmentTextSize();
            case 5:
                return new FragmentTextStroke();
            case 6:
                return new FragmentTextShadow();
            case 7:
                return new FragmentTextLineSpace();
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        arrFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        arrFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The live fragment at position, or null when the pager does not hold it.
     */
    public Fragment getFragment(int position) {
        return arrFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return count;
    }
}
