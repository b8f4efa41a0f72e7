/* Stand-in for Google Mobile Ads' AdListener: the ad events that an app may override. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
