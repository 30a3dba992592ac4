package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdListener, with the callbacks the app overrides: onError (the
 * only one the stand-ins call), onAdLoaded, and the further ad events that the app ignores.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
