/*
 * Supplies the four fragments of the image panel by pager position; the titles and the count come
 * from TabsPagerAdapter. Every call to getItem builds a new fragment instance.
 */
package com.evvelix.picsart.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evvelix.picsart.fragments.FragmentImageCrop;
import com.evvelix.picsart.fragments.FragmentImageFilter;
import com.evvelix.picsart.fragments.FragmentImageRotate;
import com.evvelix.picsart.fragments.FragmentOpacity;

/**
 * Image tabs: crop (with rotate 90 and flips), rotation, opacity, filter.
 */
public class PagerAdapterImage extends TabsPagerAdapter {

    public PagerAdapterImage(FragmentManager fm, CharSequence titles[], int count, Context context) {
        super(fm, titles, count, context);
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
        // Positions outside 0 to 3 give null, so the count passed to the constructor must not be
        // more than four.
        return null;
    }
}
