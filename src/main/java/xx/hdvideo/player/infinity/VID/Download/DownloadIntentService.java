/*
 * Downloads a video file from its model's path in the background and shows its progress as a
 * notification. Each start intent runs startDownload, which builds a DownloadTask, executes it and
 * records it in the static map by video id. The task's onPreExecute creates the channel and an
 * ongoing notification, doInBackground streams bytes to the file in 1 KB chunks, and
 * onDownloadFinished removes the map entry and sets the final notification. Bound clients reach
 * the service through LocalBinder to set a start listener, and a per-task callback receives
 * percent updates and a final dismiss. On destroy, every recorded task is cancelled and its
 * partial file deleted.
 */
package xx.hdvideo.player.infinity.VID.Download;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;

import unnamed.ActionCallback;
import unnamed.AppUtils;
import unnamed.ErrorLogger;
import android.support.v4.app.NotificationCompat;
import unnamed.VideoModel;
import unnamed.VideoNotificationReceiver;
import xx.hdvideo.player.infinity.R;

public class DownloadIntentService extends Service {

    /**
     * Static, so the entries outlive one service instance and can be read by other classes through
     * getTasks. Entries are added in startDownload and removed in onDownloadFinished. A second
     * download with the same video id replaces the entry while the first task keeps running.
     */
    private static final HashMap<String, DownloadTask> tasksByKey = new HashMap<>();
    private DownloadListener listener;
    //  returned to clients that bind to this service
    private final IBinder binder = new LocalBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intent extras carry the VideoModel under "video_model" and an action code under
        // "action"; the action defaults to 0, meaning no status broadcast on completion. A restart
        // of the sticky service brings no intent, and so no download.
        if (intent != null) startDownload((VideoModel) intent.getSerializableExtra("video_model"), intent.getIntExtra("action",0));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("service", "onBind");
        return binder;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public static HashMap<String, DownloadTask> getTasks() {
        return tasksByKey;
    }

    /**
     * The file name is the part of the path after its last slash; a path with no slash gives
     * lastIndexOf -1, so the whole path is used. Nothing starts when AppUtils.getDownloadedFile
     * returns null. execute() runs onPreExecute at once on this thread, so the task's notification
     * manager and builder exist before the task enters the map.
     */
    private void startDownload(VideoModel model,int action) {

        String fileName = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);
        File to = AppUtils.getDownloadedFile(fileName);
        if (to != null) {
            Log.d("myVideo", model.getVideoPath());
            DownloadTask downloadTask = new DownloadTask(model, to,action);
            downloadTask.execute();
            tasksByKey.put(model.getVideoId(), downloadTask);
            if (listener != null) listener.onDownloadStarted(model);
        }
    }

    /**
     * Channels exist only from API 26 on. The same channel id is passed to the builder in
     * onPreExecute, and calling this again with that id does not add a second channel.
     */
    public void createNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Download";
            String description = "Video Download";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("com.hd.video.hdvideoplayer.videostatusANDROID", name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Holds one download: the target file, its notification, the progress callback, and the action
     * code passed on in the completion broadcast. The result is null on success, or the exception
     * that stopped the download.
     */
    public class DownloadTask extends AsyncTask<Void, Integer, Exception> {

        final String fileName;
        final File file;
        ActionCallback progressListener;
        VideoModel model;
        int action;

        private DownloadTask(VideoModel model, File file, int action) {
            fileName = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);
            this.file = file;
            this.model = model;
            this.action=action;
        }

        int progress = 0;
        private NotificationCompat.Builder builder;
        private NotificationManager notificationManager;
        int notificationId = 0;

        /**
         * cancel() marks the task cancelled at once, but this runs only after doInBackground has
         * returned; doInBackground checks both before opening the stream and again for each chunk
         * read.
         */
        @Override
        protected void onCancelled() {
            cancelled = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A numeric video id becomes the notification id, so "42" gives 42. Any other id falls
            // back to the current time truncated to int, which is why later updates and
            // DownloadCanceller read the value kept in notificationId.
            try {
                notificationId = Integer.parseInt(model.getVideoId());
            } catch (Exception e) {
                notificationId = (int) System.currentTimeMillis();
            }
            notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
            createNotificationChannel(notificationManager);
            builder = new NotificationCompat.Builder(getApplicationContext(), "com.hd.video.hdvideoplayer.videostatusANDROID");
            builder.setContentTitle(file.getName())
                    .setContentText("Download in progress")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.ic_stat_name).setProgress(100, 0, false);
            builder.setOngoing(true);
            notificationManager.notify(notificationId, builder.build());
        }


        public void setCallback(ActionCallback progressListener) {
            this.progressListener = progressListener;
        }

        File getFile() {
            return file;
        }

        NotificationManager getNotificationManager() {
            return notificationManager;
        }

        boolean cancelled = false;

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // The request URL is the path up to its last slash plus the URL-decoded file name,
                // so a name part a%20b.mp4 becomes a b.mp4.
                String videoUrl = model.getVideoPath().substring(0, model.getVideoPath().lastIndexOf("/")) + "/" + URLDecoder.decode(fileName, "UTF-8");
                Log.d("myUrlMain", videoUrl);
                URL url = new URL(videoUrl);

                URLConnection connection = url.openConnection();
                // The timeouts hold for the connect and for every read of the data stream, which
                // comes from this same connection.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                connection.connect();
                // The content length is read before the cancel check and is used below as the
                // divisor for the percentage.
                final int lengthOfFile = connection.getContentLength();
                if (cancelled || isCancelled()) {
                    Log.d("myCancel", "beforeInputStream");
                    return new Exception("Task cancel while downloading file");
                }
                InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                OutputStream output = new FileOutputStream(file);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (cancelled || isCancelled()) {
                        Log.d("myCancel", "afterInputStream");
                        return new Exception("Task cancel while downloading file");
                    }
                    total += count;
                    output.write(data, 0, count);
                    // total is a long, so total * 100 cannot overflow an int here; 512,000 of
                    // 1,024,000 bytes gives 50.
                    progress = (int) (total * 100 / lengthOfFile);
                    // Notification and callback updates happen only for chunks whose integer
                    // percent is a multiple of ten, so several chunks at the same value each post
                    // it again.
                    if (progress % 10 == 0) {
                        builder.setProgress(100, progress, false);
                        notificationManager.notify(notificationId, builder.build());
                        publishProgress(progress);
                    }
                }
                output.flush();
                output.close();
                input.close();
                return null;

            } catch (Exception e) {
                ErrorLogger.log(e);
                return e;
            }
        }

        // The listener is told on the main thread, since it updates views.
        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progressListener != null) progressListener.onSelect(values[0]);
        }

        /**
         * AsyncTask calls this only when the task was not cancelled; after cancel() it calls
         * onCancelled instead. For a cancelled task, therefore, neither the map removal nor the
         * final notification below takes place.
         */
        protected void onPostExecute(Exception e) {
            onDownloadFinished(e);
        }

        protected void onDownloadFinished(Exception e) {
            super.onPostExecute(e);
            tasksByKey.remove(model.getVideoId());
            if (e == null) {
                Log.d("myReceiver", "OnpostExecute");
                Intent intent = new Intent(DownloadIntentService.this, VideoNotificationReceiver.class);
                intent.putExtra("action", action);
                intent.putExtra("id", notificationId);
                intent.putExtra("video_model", model);
                intent.putExtra("file_name", file.getName());
                // The current time as request code gives each completed download its own
                // PendingIntent. With flags 0, a matching existing one would be returned with its
                // old extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(DownloadIntentService.this, (int) System.currentTimeMillis(),
                        intent, 0);
                builder.setContentText("Download complete");
                // A maximum and a progress of zero remove the progress bar from the notification.
                builder.setProgress(0, 0, false);
                builder.setContentIntent(pendingIntent);
                builder.setOngoing(false);
                notificationManager.notify(notificationId, builder.build());
                // Action 0 is the default from onStartCommand and sends no status broadcast.
                if (action!=0) {
                    Intent statusIntent = new Intent("video.statusapp.whatz2018.VID.UI.VideoDetailsActivity");
                    statusIntent.putExtra("action", action);
                    statusIntent.putExtra("file_name", file.getName());
                    sendBroadcast(statusIntent);
                }

            } else {
                builder.setContentText("Failed Download");
                builder.setProgress(0, 0, false);
                builder.setOngoing(false);
                notificationManager.notify(notificationId, builder.build());
                if (file.exists()) file.delete();
            }
            if (progressListener != null) progressListener.onDismiss();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("myService", "onDestroyed");
        // cancel(true) interrupts the worker and makes isCancelled true, which doInBackground
        // checks for each chunk. It does not lead to onDownloadFinished, so the map is not changed
        // while this loop walks it. The notification clear is posted one second later through a
        // Handler on this thread.
        if (!tasksByKey.isEmpty()) {
            for (String key : tasksByKey.keySet()) {
                DownloadTask task = tasksByKey.get(key);
                task.cancel(true);
                if (task.getFile().exists()) task.getFile().delete();
            }
            new Handler().postDelayed(new CancelNotificationsTask(), 1000);
        }
        super.onDestroy();
    }

    /**
     * Clears every notification this app has posted, including those of completed downloads, not
     * only those of the cancelled tasks.
     */
    class CancelNotificationsTask implements Runnable {

        @SuppressLint("WrongConstant")
        @Override
        public void run() {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    /**
     * Bound clients cast the IBinder from onBind to this type to reach the service and call
     * setListener.
     */
    public class LocalBinder extends Binder {
        public DownloadIntentService getService() {
            return DownloadIntentService.this;
        }
    }

    /**
     * Only the start of a download is reported here; progress and the end go through the task's
     * ActionCallback, set by setCallback.
     */
    public interface DownloadListener {
        /**
         * notify listeners that the file download has started
         * @param video the video that will be downloaded
         */
        void onDownloadStarted(VideoModel video);
    }
}
