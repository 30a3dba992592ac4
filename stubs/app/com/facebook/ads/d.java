package com.facebook.ads;

/**
 * Stand-in for the first ad network's ad listener, with the callbacks the app overrides:
 * a(ad, error) the ad failed to load (the only one the stand-ins call), a(ad) an ad loaded,
 * b(ad) and c(ad) further ad events the app ignores.
 */
public interface d {
    void a(a ad, c error);

    void a(a ad);

    void b(a ad);

    void c(a ad);
}
