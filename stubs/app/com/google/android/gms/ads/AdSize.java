package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdSize; BANNER is the one the app asks for.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
