package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdRequest, built with its Builder. It carries nothing, since the stand-in
 * ads never load.
 */
public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
