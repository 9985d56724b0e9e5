/*
 * Supplies the four fragments of the background panel by pager position; the titles and the count
 * come from TabsPagerAdapter. Every call to getItem builds a new fragment instance.
 */
package com.evvelix.picsart.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evvelix.picsart.fragments.FragmentBgAddView;
import com.evvelix.picsart.fragments.FragmentBgFrames;
import com.evvelix.picsart.fragments.FragmentBgStickers;
import com.evvelix.picsart.fragments.FragmentBgTemplates;

/**
 * Background tabs: add a layer, templates, frames, stickers.
 */
public class PagerAdapterBg extends TabsPagerAdapter {

    public PagerAdapterBg(FragmentManager fm, CharSequence titles[], int count, Context context) {
        super(fm, titles, count, context);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FragmentBgAddView();
            case 1:
                return new FragmentBgTemplates();
            case 2:
                return new FragmentBgFrames();
            case 3:
                return new FragmentBgStickers();
        }
        // Positions outside 0 to 3 give null, so the count passed to the constructor must not be
        // more than four.
        return null;
    }
}
