/*
 * Drives the app from launch, through the folders screen's Video Status button and the splash
 * screen, into Vid_Main while a test server answers, then checks device registration, bottom-bar
 * paging and both video lists.
 */
package xx.hdvideo.player.infinity.VID.UI;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.Collections;

import unnamed.CacheManager;
import unnamed.OnlineTestBase;
import xx.hdvideo.player.infinity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the app's start: the folders screen's Video Status button, SplashScreen, Vid_Main. */
public class VideoStatusTest extends OnlineTestBase {

    /**
     * The server must have received exactly one key, and the device must store that same key, so
     * one registration is expected.
     */
    @Test public void registersTheDeviceThenOpensVidMain() throws Exception {
        Activity main = openVideoStatus();
        assertTrue(main instanceof Vid_Main);
        assertEquals(Collections.singletonList("5f2b9c7e01d34a88"), server.registeredKeys());
        assertEquals("5f2b9c7e01d34a88", new CacheManager(main).getUniqueKey());
    }

    /**
     * Each tab click moves the pager and changes the action bar title: page 0 is Latest, 1 is
     * Popular, 2 is My Downloads.
     */
    @Test public void bottomBarTurnsThePagesAndTheTitle() throws Exception {
        Vid_Main main = (Vid_Main) openVideoStatus();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals("Latest", main.getSupportActionBar().getTitle().toString());
        main.findViewById(R.id.tab_trending).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Popular", main.getSupportActionBar().getTitle().toString());
        main.findViewById(R.id.tab_downloads).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("My Downloads", main.getSupportActionBar().getTitle().toString());
    }

    @Test public void listsTheServersVideos() throws Exception {
        Activity main = openVideoStatus();
        RecyclerView latest = list(main, 0), popular = list(main, 1);
        // The lists fill only after the server answers, so the test waits for five rows in each;
        // Morning walk is row 0 of Latest but row 3 of Popular.
        waitFor(() -> rows(latest) == 5 && rows(popular) == 5);
        assertEquals("Morning walk", title(latest, 0));
        assertEquals("Sunset beach", title(latest, 3));
        assertEquals("Birthday party", title(popular, 0));
        assertEquals("Morning walk", title(popular, 3));
    }
}
