package com.facebook.ads;

/**
 * Stand-in for the first ad network's interstitial listener: d's callbacks plus d(ad), the
 * interstitial shown, and e(ad), the interstitial closed. The stand-in never shows one.
 */
public interface m extends d {
    void d(a ad);

    void e(a ad);
}
