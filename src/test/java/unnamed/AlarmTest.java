/*
 * Drives the app's daily reminder from end to end under Robolectric. start() must schedule a
 * repeating alarm, firing that alarm must start AlarmService, and running the service must post
 * one notification whose tap opens DashboardActivity. A second test reads back the user agent the
 * app stored in its preferences.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.Launcher;
import xx.hdvideo.player.infinity.CoomonUtils.Nitifyservice.AlarmService;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.DashboardActivity;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily alarm, its notification that opens the dashboard, and the app's user agent. */
public class AlarmTest extends LocalPhone {

    @Test
    public void dailyAlarmPostsTheNotificationThatOpensTheDashboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm leaves the alarm scheduled. The assertions check that it repeats
        // once a day on wall-clock time and that its first run is still ahead.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        alarms.fireAlarm(alarm);
        // Idling the main looper delivers the alarm's broadcast, so the request for AlarmService
        // is on record before the next started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // The system's part: it starts the service, whose worker thread posts the notification.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification comes from the service's worker thread, so the test waits until the
        // application's counter moves off 0 before reading notification 1. The last assertion then
        // holds that counter at exactly 1.
        assertTrue(Launcher.await(() -> ((MyApplication) app).counter != 0));
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(app.getString(0x7f0f0030), shadowOf(notification).getContentTitle());
        // From Android 8 on the sound is the channel's: the app's raw sound.
        android.net.Uri sound = manager.getNotificationChannel(notification.getChannelId()).getSound();
        // The channel's sound URI ends in a resource id, so parsing that segment and asking for
        // its type name checks that the sound is a raw resource.
        assertEquals("raw", app.getResources().getResourceTypeName(Integer.parseInt(sound.getLastPathSegment())));
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, ((MyApplication) app).counter);
    }

    @Test
    public void appStoresItsUserAgent() {
        // The expected value is the platform's http.agent property with "(1;1.0)" appended, read
        // back through Utils.getPreference under the "User_Agent" key.
        assertEquals(System.getProperty("http.agent") + "(1;1.0)",
                Utils.getPreference(RuntimeEnvironment.getApplication(), "User_Agent", ""));
    }
}
