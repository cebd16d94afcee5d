/*
 * Stand-in for the ad service's request (Google Mobile Ads), which the Maven registry does not
 * serve. It carries nothing; AdView.loadAd shows nothing for it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
