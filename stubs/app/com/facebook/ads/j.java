// Stand-in for the first ad network's interstitial ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the first ad network's interstitial ad: a() (load) always answers "no ad" through
 * the listener's a(ad, error), posted to the main thread; b() (loaded?) is always false and c()
 * (show) shows nothing.
 */
public class j implements a {
    private m listener;

    public j(Context context, String placementId) {
    }

    public void a(m listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(j.this, new c());
                }
            }
        });
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}
