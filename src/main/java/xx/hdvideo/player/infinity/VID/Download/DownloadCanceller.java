package xx.hdvideo.player.infinity.VID.Download;

import unnamed.ErrorLogger;

/**
 * Cancels the notification whose id is the key parsed as int (else the task's own id) and
 * deletes the task's file.
 */
public class DownloadCanceller implements Runnable {
    DownloadIntentService.DownloadTask task;
    String key;

    public DownloadCanceller(DownloadIntentService.DownloadTask task, String key) {
        this.task = task;
        this.key = key;
    }

    @Override
    public void run() {
        int id = 0;
        try {
            // A non-numeric key gave the task a time-based notification id, which is taken instead.
            id = Integer.parseInt(key);
        } catch (Exception e) {
            ErrorLogger.log(e);
            id = task.notificationId;
        }
        task.getNotificationManager().cancel(id);
        if (task.getFile().exists()) task.getFile().delete();
    }
}
