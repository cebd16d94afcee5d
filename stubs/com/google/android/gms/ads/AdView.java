/*
 * Stand-in for the ad service's banner view (Google Mobile Ads), which the Maven registry does not
 * serve. A plain empty view that layouts can hold; loadAd shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
