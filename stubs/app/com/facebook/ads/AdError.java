package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdError, which the stand-in ads always report.
 */
public class AdError {
}
