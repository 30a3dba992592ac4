package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import java.util.HashMap;

import xx.hdvideo.player.infinity.VID.Download.DownloadCanceller;
import xx.hdvideo.player.infinity.VID.Download.DownloadIntentService;
import xx.hdvideo.player.infinity.VideoPlayer.Activity.MyApplication;

/**
 * Despite its name, the downloads' facade: it starts DownloadIntentService for a video, binds it
 * to hand it the listener that reports started downloads, and answers from the service's tasks,
 * which are keyed by video id.
 */
public class AdManager {

    private static OnDownloadListener onDownloadListener;
    private static boolean bound = false;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ((DownloadIntentService.LocalBinder) binder).getService().setListener(new DownloadIntentService.DownloadListener() {
                @Override
                public void onDownloadStarted(VideoModel video) {
                    // Null before setOnDownloadListener and after destroy(); the service's report
                    // is then dropped.
                    if (onDownloadListener != null) onDownloadListener.onDownload(video);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The service gets the video under "video_model" and the action to run once it is downloaded
     * under "action".
     */
    public static void startDownload(VideoModel video, int mode) {
        Context context = MyApplication.getAppContext();
        context.startService(new Intent(context, DownloadIntentService.class)
                .putExtra("video_model", video).putExtra("action", mode));
        bindService(context);
    }

    /**
     * Binds here too, so the service has the listener before the first download starts.
     */
    public static void setOnDownloadListener(OnDownloadListener listener) {
        onDownloadListener = listener;
        bindService(MyApplication.getAppContext());
    }

    private static void bindService(Context context) {
        // bound takes bindService's result, so a bind that fails is tried again on the next call.
        if (!bound)
            bound = context.bindService(new Intent(context, DownloadIntentService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static boolean isDownloading(String id) {
        return DownloadIntentService.getTasks().containsKey(id);
    }

    public static HashMap<String, DownloadIntentService.DownloadTask> getDownloads() {
        return DownloadIntentService.getTasks();
    }

    public static DownloadIntentService.DownloadTask getDownload(String id) {
        return DownloadIntentService.getTasks().get(id);
    }

    /**
     * A cancelled task never finishes, so it is dropped here. Its notification and file go after
     * 1 s, like the service's own cleanup, so a last progress update does not bring it back.
     */
    public static void cancelDownload(String id) {
        // Removed before the cancel, so isDownloading(id) is false at once; an unknown id does
        // nothing.
        DownloadIntentService.DownloadTask task = DownloadIntentService.getTasks().remove(id);
        if (task != null) {
            task.cancel(true);
            // new Handler() uses the calling thread's looper, so this must run on a thread that
            // has one, such as the main thread.
            new Handler().postDelayed(new DownloadCanceller(task, id), 1000);
        }
    }

    /**
     * Unbinds the service (bound through the application context); the started downloads go on.
     */
    public static void destroy(Context context) {
        if (bound) {
            // Unbinds through the application context, the one the bind used, whatever context is
            // passed in.
            context.getApplicationContext().unbindService(connection);
            bound = false;
        }
        // Cleared even when not bound, so no later start report reaches an old listener.
        onDownloadListener = null;
    }

    public interface OnDownloadListener {
        void onDownload(VideoModel video);
    }
}
