/*
 * Reacts to the alarm broadcast by logging it and starting AlarmService, which builds and posts
 * the notification; nothing from the incoming intent is passed on.
 */
package xx.hdvideo.player.infinity.CoomonUtils.Nitifyservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AlarmReceiver", "BroadcastReceiver has received alarm intent.");
        context.startService(new Intent(context, AlarmService.class));
    }
}
