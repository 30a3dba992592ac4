package unnamed;

/**
 * The ad unit ids and the switch for the ad code. Ads are not rebuilt: the ad classes are
 * stand-ins that always answer "no ad", so the ids stay empty and the code's fallbacks run.
 */
public class UN_ID {
    /**
     * Public, static and not final, so any code in the process can switch it off at run time.
     */
    public static boolean showAds = true;
    public static String fbInterstitialId = "";
    public static String fbBannerId = "";
    public static String interstitialId = "";
    public static String bannerId = "";
    public static String startAppId = "";
}
