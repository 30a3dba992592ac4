package xx.hdvideo.player.infinity.VID.UI;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.Launcher;
import standin.VideoServer;
import unnamed.AdManager;
import unnamed.BaseVideoActivity;
import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VID.Download.DownloadIntentService;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoDetailsActivityTest {

    VideoServer server;
    ServiceController<DownloadIntentService> service;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // App statics that outlive a test: the first application's context, the shared cache, the
        // downloads' binding and tasks.
        ReflectionHelpers.setStaticField(MyApplication.class, "appContext", app);
        BaseVideoActivity.manager = null;
        DownloadIntentService.getTasks().clear();
        server = prepare();
        // The phone's part: the service the app binds (and later starts) is this one.
        service = Robolectric.buildService(DownloadIntentService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadIntentService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        AdManager.destroy(app);
        server.stop();
    }

    /** Launcher.preparePhone, waiting while another test run on this machine holds the port. */
    static VideoServer prepare() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return Launcher.preparePhone();
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** From the app's start to the online list (Vid_Main), as the user gets there. */
    static Activity openVideoList() throws Exception {
        Launcher.startApp(false).findViewById(R.id.splashId).performClick();
        Launcher.followStarted();
        return Launcher.followStarted();
    }

    /** Taps the row of the list that shows this title. */
    static Activity openRow(Activity list, String title) throws Exception {
        View row = withText(list.getWindow().getDecorView(), title);
        while (row.getId() != R.id.video_play_area) row = (View) row.getParent();
        row.performClick();
        return Launcher.followStarted();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.card_video_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listRowOpensDetailsWithRelatedVideosAndSwitchesToOne() throws Exception {
        Activity details = openRow(openVideoList(), "Morning walk");
        assertEquals(VideoDetailsActivity.class, details.getClass());
        assertEquals("Morning walk", ((TextView) details.findViewById(R.id.video_details_title)).getText().toString());
        RecyclerView related = details.findViewById(R.id.video_details_suggested_list);
        assertEquals(List.of("Rain song", "Birthday party", "Sunset beach"), titles(related));

        related.getChildAt(1).performClick();
        Launcher.rest(details);
        assertEquals("Birthday party", ((TextView) details.findViewById(R.id.video_details_title)).getText().toString());
        assertEquals(List.of("Morning walk", "Rain song", "Sunset beach"), titles(related));
    }
}
