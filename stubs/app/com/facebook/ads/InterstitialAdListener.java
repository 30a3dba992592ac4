package com.facebook.ads;

/**
 * Stand-in for Audience Network's InterstitialAdListener: AdListener's callbacks plus the
 * interstitial shown and closed. The stand-in never shows one.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
