// Stand-in for the first ad network's banner view.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the first ad network's banner view. It stays empty: a() (load) always answers
 * "no ad" through the listener's a(ad, error), posted to the main thread as a network's answer
 * would come, so a listener set after a() still hears it.
 */
public class g extends FrameLayout implements a {
    private d listener;

    public g(Context context, String placementId, f size) {
        super(context);
    }

    public void setAdListener(d listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(g.this, new c());
                }
            }
        });
    }
}
