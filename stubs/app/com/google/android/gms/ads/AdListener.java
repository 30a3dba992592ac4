package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener: the app overrides what it needs. The stand-in ads only ever
 * call onAdFailedToLoad.
 */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
