package com.facebook.ads;

/**
 * Stand-in for Audience Network's Ad: what its ad callbacks receive. Ads are not rebuilt; no ad
 * ever loads.
 */
public interface Ad {
}
