/*
 * Stand-in for the ad service's banner view (not served here). It stays GONE: no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void loadAd(AdRequest request) {
        // no ad service here: nothing loads, the listener is never told
    }

    public void setAdListener(AdListener listener) {
    }
}
