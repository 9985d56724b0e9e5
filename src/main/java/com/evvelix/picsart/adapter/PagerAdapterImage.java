package com.evvelix.picsart.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.evvelix.picsart.fragments.FragmentImageCrop;
import com.evvelix.picsart.fragments.FragmentImageFilter;
import com.evvelix.picsart.fragments.FragmentImageRotate;
import com.evvelix.picsart.fragments.FragmentOpacity;

/**
 * Image tabs: crop (with rotate 90 and flips), rotation, opacity, filter.
 */
public class PagerAdapterImage extends FragmentStatePagerAdapter {

    CharSequence titles[];
    int count;
    Context mContext;
    // the fragments the pager holds now, by position
    SparseArray<Fragment> arrFragments = new SparseArray<>();

    public PagerAdapterImage(FragmentManager fm, CharSequence titles[], int count, Context context) {
        super(fm);
        this.titles = titles;
        this.count = count;
        this.mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FragmentImageCrop();
            case 1:
                return new FragmentImageRotate();
            case 2:
                return new FragmentOpacity();
            case 3:
                return new FragmentImageFilter();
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
