package com.evvelix.picsart.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Tabs of one editor panel: titles, count and the live fragments; subclasses give the page fragments.
 */
public abstract class TabsPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence titles[];
    int count;
    // the fragments the pager holds now, by position
    SparseArray<Fragment> arrFragments = new SparseArray<>();

    public TabsPagerAdapter(FragmentManager fm, CharSequence titles[], int count, Context context) {
        super(fm);
        this.titles = titles;
        this.count = count;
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
