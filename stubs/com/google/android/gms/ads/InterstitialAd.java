/* Stand-in for Google Mobile Ads' InterstitialAd (an ad service): it counts requests, loads no ad. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public static int requests;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
        requests++;
    }

    public void show() {
    }
}
