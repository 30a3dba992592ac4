package com.facebook.ads;

/**
 * Stand-in for the first ad network's ad type (the obfuscated name the app calls): what its ad
 * callbacks receive. Ads are not rebuilt; no ad ever loads.
 */
public interface a {
}
