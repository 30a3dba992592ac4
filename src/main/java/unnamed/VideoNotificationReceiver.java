/*
 * Handles a notification tap. It closes system dialogs and then, when AppUtils.findFile returns a
 * result for the file name, opens VideoDetailsActivity with the video model and cancels the
 * notification by its id.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import xx.hdvideo.player.infinity.VID.UI.VideoDetailsActivity;

public class VideoNotificationReceiver extends BroadcastReceiver {
    VideoModel video;

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        String fileName = intent.getStringExtra("file_name");
        // A missing id defaults to 0, which is then the notification cancelled.
        int id = intent.getIntExtra("id", 0);
        video = (VideoModel) intent.getSerializableExtra("video_model");
        if (AppUtils.findFile(fileName) != null) {
            // NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TOP
            // closes activities above an existing instance in the task.
            context.startActivity(new Intent(context, VideoDetailsActivity.class)
                    .putExtra("video_id", video)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        }
    }
}
