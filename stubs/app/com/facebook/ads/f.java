package com.facebook.ads;

/**
 * Stand-in for the first ad network's banner size; c is the size the app asks for.
 */
public class f {
    public static final f c = new f();
}
