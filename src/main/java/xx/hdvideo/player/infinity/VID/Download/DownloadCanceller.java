package xx.hdvideo.player.infinity.VID.Download;

import unnamed.ErrorLogger;

/**
 * Cancels the notification whose id is the key parsed as int and deletes the task's file.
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
            // A non-numeric key leaves id at 0, so notification 0 is cancelled instead.
            id = Integer.parseInt(key);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        task.getNotificationManager().cancel(id);
        if (task.getFile().exists()) task.getFile().delete();
    }
}
