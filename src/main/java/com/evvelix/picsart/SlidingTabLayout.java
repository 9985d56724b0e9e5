/*
 * Builds a scrolling row of text tabs from a ViewPager's adapter and keeps the highlight and the
 * scroll position in step with the pager. setViewPager clears the strip, adds one TextView per
 * page whose tag holds that page's index, and registers a page-change listener. A tap on a tab and
 * a swipe of the pager both end in markTab, which recolours every tab and scrolls the current one
 * to the middle.
 */
package com.evvelix.picsart;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal strip of tabs for a ViewPager: one tab per page title, a tap selects its page and
 * the tab of the current page is marked.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    LinearLayout llTabStrip;
    ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // With fill viewport on, the strip is stretched to the full width when the tabs are
        // narrower than the view, so the weights set per tab can share out the spare space.
        setFillViewport(true);
        llTabStrip = new LinearLayout(context);
        llTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(llTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Clearing the strip first means a second call rebuilds the tabs instead of appending to
        // the old ones.
        llTabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Converts 12 dp into pixels for this display, for example 24 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tvTab = new TextView(getContext());
            tvTab.setText(adapter.getPageTitle(i));
            tvTab.setGravity(Gravity.CENTER);
            tvTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvTab.setPadding(padding, 0, padding, 0);
            // The tag carries the page index, which the click handler reads back through toString
            // and parseInt.
            tvTab.setTag(i);
            tvTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(Integer.parseInt(v.getTag().toString()));
                }
            });
            // Weight 1 on every tab splits any spare width equally. When the tabs are wider than
            // the view, there is no spare width and the strip scrolls instead.
            llTabStrip.addView(tvTab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        // The listener fires only on later page changes, so the pager's current page is marked
        // here once.
        markTab(pager.getCurrentItem());
    }

    // The current tab gets the accent colour and a dark ground, the others white text
    void markTab(int position) {
        for (int i = 0; i < llTabStrip.getChildCount(); i++) {
            TextView tvTab = (TextView) llTabStrip.getChildAt(i);
            if (i == position) {
                tvTab.setTextColor(getResources().getColor(R.color.colorAccent));
                tvTab.setBackgroundColor(getResources().getColor(R.color.app_bg));
            } else {
                tvTab.setTextColor(getResources().getColor(R.color.colorIcons));
                tvTab.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        }
        // getChildAt gives null for a position with no tab, for example when the adapter has no
        // pages, and in that case no scroll is made.
        final View tab = llTabStrip.getChildAt(position);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The scroll is posted so that it runs after layout has set the tab's left
                    // edge and width. For example, a 400 px view and a tab at left 500 with width
                    // 100 scroll to 500 - 150 = 350, which centres the tab.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }
}
