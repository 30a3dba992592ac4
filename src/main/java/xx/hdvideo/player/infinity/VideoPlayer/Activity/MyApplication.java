/*
 * Sets up process-wide state when the app process starts. It stores a user-agent string built from
 * the system http.agent property plus the app's version code and name, keeps the context and
 * instance in static fields, installs a StrictMode VM policy on API 18 and up, and schedules a
 * daily repeating broadcast. getAppContext returns null until onCreate has run.
 */
package xx.hdvideo.player.infinity.VideoPlayer.Activity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import unnamed.ErrorLogger;
import unnamed.PackageHelper;
import unnamed.Utils;
import xx.hdvideo.player.infinity.CoomonUtils.Nitifyservice.AlarmReceiver;

public class MyApplication extends Application {
    public static boolean enabled = true;
    /**
     * Only the first onCreate to run in a process stores itself here, because of the null check
     * below.
     */
    private static Context appContext;
    private static MyApplication instance;
    /**
     * Reset to 0 on every onCreate; only incrementCounter raises it.
     */
    public int counter;

    @Override
    public void onCreate() {
        super.onCreate();
        this.counter = 0;
        try {
            // Version code 5 with name 1.2 gives "(5;1.2)", which is appended straight after the
            // http.agent value with no separator.
            String userAgent = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            String httpAgent = System.getProperty("http.agent");
            PackageHelper.putString(getApplicationContext(), "User_Agent", httpAgent + userAgent);
            ErrorLogger.log("onCreate", "http.agent:" + Utils.getPreference(getApplicationContext(), "User_Agent", ""));
        } catch (Exception ex) {
            // A failure here, such as the package lookup throwing, is only logged, and the rest of
            // startup still runs.
            ErrorLogger.log(ex);
        }
        if (appContext == null) {
            appContext = this;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The policy is built before configuring the builder, so an empty VM policy is installed
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        instance = this;
        // Nothing else starts AlarmReceiver: its broadcast is scheduled here once a day.
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));
    }

    public static Context getAppContext() {
        return appContext;
    }

    public void incrementCounter() {
        this.counter++;
    }
}
