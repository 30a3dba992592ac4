/*
 * Tests the Latest page, page 0 of Vid_Main, against the local VideoServer. It covers paging ten
 * videos at a time with an ad row after every four videos, a loading row while a page is fetched,
 * and asking again for a page the server failed. It also covers the empty text, pull to refresh
 * replacing the list, and favourite flags read from the fav_video table. Each test serves a folder
 * of Clip_NN videos, opens Vid_Main as a registered device and waits on the adapter's item count,
 * because answers arrive on network threads.
 */
package unnamed;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VID.UI.Vid_Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Latest page's list: paging, failure, empty text, pull to refresh, favourite flags, ad rows. */
public class VideoListFragmentTest extends OnlineTestBase {

    @Test public void scrollingLoadsPagesWithALoadingRowUntilTheTotal() throws Exception {
        serve(clips(23));
        RecyclerView list = list(openMain().get(), 0);
        // 10 videos plus ad rows after the 4th and 8th give 12.
        waitFor(() -> rows(list) == 12); // 10 videos and, after every 4, an ad row
        // Holding the server's monitor keeps its answer back, so the loading row can be seen at
        // position 12 before page 2 arrives.
        synchronized (server) { // VideoServer answers under this lock: its answer waits
            list.scrollBy(0, 100000);
            assertNotNull(row(list, 12).findViewById(R.id.loading_progress_bar));
        }
        // 20 videos plus ad rows after videos 4, 8, 12, 16 and 20 give 25, and the loading row is
        // gone.
        waitFor(() -> rows(list) == 25);
        assertNull(list.findViewById(R.id.loading_progress_bar));
        list.scrollBy(0, 100000);
        // 23 videos plus the same 5 ad rows give 28; no ad follows the last 3 videos.
        waitFor(() -> rows(list) == 28);
        synchronized (server) {
            // Scrolling up and down reaches the end again. The count must stay 28 because the
            // total has been reached, not merely because the answer is held.
            list.scrollBy(0, -10);
            list.scrollBy(0, 100000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(28, rows(list)); // no page past total_videos
        }
        // The newest clip comes first, since addClips dates higher numbers later.
        assertEquals("Clip 23", title(list, 0));
        // Ads sit at positions 4, 9, 14, 19 and 24, so position 23 is the 20th video, Clip 04, and
        // 27 is the 23rd, Clip 01.
        assertEquals("Clip 04", title(list, 23));
        assertEquals("Clip 01", title(list, 27));
        // The ad row at 24 holds no ad view.
        assertEquals(0, ((ViewGroup) row(list, 24).findViewById(R.id.native_ad_container)).getChildCount());
    }

    @Test public void aPageTheServerFailsIsAskedForAgain() throws Exception {
        // 13 clips: page 1 has 10 videos and page 2 has 3.
        File data = clips(13);
        serve(data);
        RecyclerView list = list(openMain().get(), 0);
        waitFor(() -> rows(list) == 12);
        File index = new File(data, "videos/index.properties");
        Files.write(index.toPath(), "Clip_01.mp4.date=never\n".getBytes()); // the server answers 500
        list.scrollBy(0, 100000);
        // Right after the scroll, the loading row makes 13.
        assertEquals(13, rows(list));
        // After the failed answer the loading row is removed and nothing is added.
        waitFor(() -> rows(list) == 12);
        index.delete();
        // Small scrolls back and forth trigger the list's scroll handling again until a new
        // request appends the loading row.
        waitFor(() -> {
            list.scrollBy(0, -1);
            list.scrollBy(0, 1);
            return rows(list) > 12;
        });
        // 13 videos plus ad rows after the 4th, 8th and 12th give 16, with Clip 01 last at 15.
        waitFor(() -> rows(list) == 16); // page 2 again: the 3 oldest videos
        assertEquals("Clip 01", title(list, 15));
    }

    @Test public void anEmptyListSaysSoAndPullingReloads() throws Exception {
        File data = clips(0);
        serve(data);
        Activity main = openMain().get();
        RecyclerView list = list(main, 0);
        TextView empty = page(main, 0).getView().findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Server under maintenance\nPlease try again after sometime", empty.getText().toString());
        addClips(data, 1, 4);
        pull(page(main, 0).getView().findViewById(R.id.swipe_refresh));
        // 4 clips plus one ad row after the fourth give 5.
        waitFor(() -> rows(list) == 5);
        assertEquals(View.GONE, empty.getVisibility());
        addClips(data, 5, 5);
        pull(page(main, 0).getView().findViewById(R.id.swipe_refresh));
        // 5 clips plus one ad row give 6; appending the new answer would have given 11.
        waitFor(() -> rows(list) == 6); // the list is replaced, not added to
        assertEquals("Clip 05", title(list, 0));
    }

    @Test public void favouriteFlagsFollowTheFavouritesTable() throws Exception {
        // Written straight into the favourites table before the activity is built.
        SQLiteDatabase db = new FavoritesDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO fav_video(video_id) VALUES (2)");
        ActivityController<Vid_Main> main = openMain();
        VideoListFragment latest = (VideoListFragment) page(main.get(), 0);
        // Waits for the default data's list to load.
        waitFor(() -> rows(list(main.get(), 0)) == 5);
        assertEquals(Collections.singletonList("2"), favourites(latest));
        db.execSQL("DELETE FROM fav_video");
        db.execSQL("INSERT INTO fav_video(video_id) VALUES (4)");
        // Pausing and resuming makes the flags follow the changed table.
        main.pause().resume();
        assertEquals(Collections.singletonList("4"), favourites(latest));
    }

    /** A finger pulling the list down from its top. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Every event shares one time, and the finger starts near the layout's top.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // 30 px steps down to 1200, far past the distance that starts a refresh.
        for (int y = 30; y <= 1200; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
        assertTrue(layout.isRefreshing());
        // The spinner's animation, which Robolectric does not draw, ends by calling the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The ids of the list's videos flagged as favourites. */
    private static List<String> favourites(VideoListFragment fragment) throws Exception {
        Field videos = VideoListFragment.class.getDeclaredField("videos"), fav = VideoModel.class.getDeclaredField("fav");
        videos.setAccessible(true);
        fav.setAccessible(true);
        List<String> ids = new ArrayList<>();
        // The unchecked cast reads the fragment's private video list; fav is read per video by
        // reflection.
        for (VideoModel video : (List<VideoModel>) videos.get(fragment)) {
            if (fav.getBoolean(video)) ids.add(video.getVideoId());
        }
        return ids;
    }
}
