package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads AdListener (play-services-ads 8.4.0): ad events, all ignored by
 * default. The stand-in ad view only ever reports onAdLoaded.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
