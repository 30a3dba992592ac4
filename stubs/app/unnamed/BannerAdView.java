// Stand-in for the second ad network's banner view.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the second ad network's banner view. It stays empty: loadAd always answers
 * "no ad" (onAdFailedToLoad with 3, no fill), posted to the main thread as a network's answer
 * would come, so a listener set after loadAd still hears it.
 */
public class BannerAdView extends FrameLayout {
    private AdListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }
}
