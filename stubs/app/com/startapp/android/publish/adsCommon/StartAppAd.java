// Stand-in for StartApp's interstitial.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for StartApp's interstitial: there is never an ad to show.
 */
public class StartAppAd {
    public static void showAd(Context context) {
    }
}
