/*
 * Tests the main screen's three pages and its options menu, with the screen opened by openMain
 * from OnlineTestBase. Each page switch must update the action bar title and select only the
 * matching child of the bottom bar. The invite item must share text that holds the store's web
 * link. The feedback item must open the market: URI, and fall back to the http page when no app
 * can handle that URI.
 */
package xx.hdvideo.player.infinity.VID.UI;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import unnamed.OnlineTestBase;
import xx.hdvideo.player.infinity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Vid_MainTest extends OnlineTestBase {

    @Test public void swipedPagesMoveTheBottomBarAndTheTitle() {
        Vid_Main main = openMain().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        ViewGroup bar = main.findViewById(R.id.bottomBar);
        String[] titles = {"Latest", "Popular", "My Downloads"};
        // Visiting the pages from last to first moves the pager in both directions, starting with
        // a two-page jump from page 0.
        for (int page : new int[]{2, 1, 0}) {
            pager.setCurrentItem(page);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(titles[page], main.getSupportActionBar().getTitle().toString());
            // Exactly one of the bar's first three children, the one at the page's index, may be
            // selected.
            for (int tab = 0; tab < 3; tab++) {
                assertEquals(tab == page, bar.getChildAt(tab).isSelected());
            }
        }
    }

    @Test public void menuInvitesWithTheStoreLinkAndFeedbackOpensTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        Vid_Main main = openMain().get();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Kept without a scheme, because invite must use https and the fallback must use http.
        String link = "play.google.com/store/apps/details?id=" + main.getPackageName();
        main.onOptionsItemSelected(menu.findItem(R.id.action_invite));
        // The started intent is a chooser, and the share itself travels as its EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://" + link));

        main.onOptionsItemSelected(menu.findItem(R.id.action_feedback));
        // Without checkActivities, Robolectric records an intent even when nothing resolves it, so
        // the market: URI is started as it is.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        // A phone without a store app but with a browser gets the store's web page.
        shadowOf(app).checkActivities(true);
        // A browser activity with an http VIEW filter is registered. No activity handles market:
        // now, so the app is expected to open the web link instead.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        main.onOptionsItemSelected(menu.findItem(R.id.action_feedback));
        assertEquals("http://" + link, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
