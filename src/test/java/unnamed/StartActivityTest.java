/*
 * Checks the launch path. The package's launch intent targets StartActivity, which requests
 * storage read permission when it is missing. A granted result finishes the start screen and
 * starts DashboardActivity. A denied result shows a toast and leaves it in place. ask() builds the
 * activity with the permission denied, and each test then calls onRequestPermissionsResult itself
 * with the outcome.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Launcher;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.DashboardActivity;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen asks for storage permission; granted opens the dashboard, denied stays. */
public class StartActivityTest extends LocalPhone {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** Starts without the permission: the start screen stays and asks for it. */
    private Activity ask() throws Exception {
        // Denying first makes the activity find the permission missing, so it asks for it during
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ);
        android.content.Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Proves the launch intent points at StartActivity, so these tests start where the phone
        // does.
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, and the permission request happens during these.
        Activity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // The system's permission dialog is what the app started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // The permission asked for must be storage read, first in the requested array.
        assertEquals(READ, shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);
        return start;
    }

    @Test
    public void grantedOpensTheDashboard() throws Exception {
        Activity start = ask();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // 0 is PackageManager.PERMISSION_GRANTED. The shadow is granted first so that any later
        // permission check agrees with the result.
        start.onRequestPermissionsResult(12, new String[]{READ}, new int[]{0});
        assertTrue(start.isFinishing());
        // The activity the start screen launched is built and must be the dashboard.
        assertTrue(Launcher.followStarted() instanceof DashboardActivity);
    }

    @Test
    public void deniedShowsAToastAndStays() throws Exception {
        Activity start = ask();
        // -1 is PackageManager.PERMISSION_DENIED, passed without changing the shadow's denied
        // state.
        start.onRequestPermissionsResult(12, new String[]{READ}, new int[]{-1});
        assertEquals("Permission to access storage was denied!\n I'm not able to get your images!",
                ShadowToast.getTextOfLatestToast());
        assertFalse(start.isFinishing());
        // ask() already took the permission request off the started queue, so null means nothing
        // else was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
