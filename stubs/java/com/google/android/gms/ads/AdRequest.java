/*
 * Stand-in for the ad service's request (not served here). It carries nothing; no request ever
 * leaves the machine.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
