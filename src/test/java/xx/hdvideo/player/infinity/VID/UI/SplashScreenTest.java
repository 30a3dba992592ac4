/*
 * Tests how the splash screen handles device registration against the online server from
 * OnlineTestBase. A refused registration shows a toast, stores no key and keeps the user on the
 * splash. A key already in CacheManager makes the splash finish at once and open Vid_Main without
 * registering. waitFor polls because the network results arrive off the main thread.
 */
package xx.hdvideo.player.infinity.VID.UI;

import android.app.Application;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Launcher;
import unnamed.CacheManager;
import unnamed.OnlineTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends OnlineTestBase {

    @Test public void aRefusedRegistrationToastsAndAStoredKeySkipsRegistering() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without a device id the request carries no key, which the server refuses.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The toast appears only after the server's answer, so the test polls until a toast text
        // exists.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to register device please try again", ShadowToast.getTextOfLatestToast());
        // A refused registration must leave the stored key empty.
        assertEquals("", new CacheManager(app).getUniqueKey());
        assertFalse(splash.isFinishing());
        // The splash neither finishes nor starts another screen, so the user can retry.
        assertNull(shadowOf(app).peekNextStartedActivity());

        // A stored key should be enough for the next splash to skip registering.
        new CacheManager(app).setUniqueKey("k7");
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // With a key, the splash finishes during setup itself.
        assertTrue(splash.isFinishing());
        RecyclerView latest = list(Launcher.followStarted(), 0);
        // Vid_Main's lists are asked for after any registration would have been.
        waitFor(() -> rows(latest) == 5);
        // No key reached the server, which shows that registration was skipped rather than only
        // slow.
        assertTrue(server.registeredKeys().isEmpty());
    }
}
