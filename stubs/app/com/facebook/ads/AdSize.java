package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdSize; BANNER_HEIGHT_50 is the size the app asks for.
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
