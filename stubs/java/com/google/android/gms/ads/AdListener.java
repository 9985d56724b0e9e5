/*
 * Stand-in for the ad service's listener (not served here). The stand-in ads never load,
 * so nothing calls these callbacks.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
