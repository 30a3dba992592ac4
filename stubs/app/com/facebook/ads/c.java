package com.facebook.ads;

/**
 * Stand-in for the first ad network's load error, which the stand-in ads always report.
 */
public class c {
}
