package unnamed;

/**
 * Stand-in for the second ad network's ad listener: the app overrides what it needs. The stand-in
 * ads only ever call onAdFailedToLoad.
 */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
