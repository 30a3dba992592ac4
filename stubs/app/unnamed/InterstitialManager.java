// Stand-in for the second ad network's interstitial ad.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the second ad network's interstitial ad: loadAd always answers "no ad"
 * (onAdFailedToLoad with 3, no fill, posted to the main thread), isLoaded is always false and
 * show shows nothing.
 */
public class InterstitialManager {
    private AdListener listener;

    public InterstitialManager(Context context) {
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

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
