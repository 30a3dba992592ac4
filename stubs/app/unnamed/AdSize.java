package unnamed;

/**
 * Stand-in for the second ad network's banner size; BANNER is the one the app asks for.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
