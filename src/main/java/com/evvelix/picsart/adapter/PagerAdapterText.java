/*
 * Supplies the eight fragments of the text panel by pager position; the titles and the count come
 * from TabsPagerAdapter. Every call to getItem builds a new fragment instance.
 */
package com.evvelix.picsart.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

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
public class PagerAdapterText extends TabsPagerAdapter {

    public PagerAdapterText(FragmentManager fm, CharSequence titles[], int count, Context context) {
        super(fm, titles, count, context);
    }

    @Override
    public Fragment getItem(int position) {
        // The order of these cases must match the titles array passed in, because tab i of the
        // strip is labelled with titles[i] and opens the fragment built here for i.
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
        // Positions outside 0 to 7 give null, so the count passed to the constructor must not be
        // more than eight.
        return null;
    }
}
