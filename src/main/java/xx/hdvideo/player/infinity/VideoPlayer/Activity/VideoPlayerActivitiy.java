/*
 * Full-screen player for one video or a list of videos. onCreate takes the playlist from a shared
 * static list chosen by the "Fragment" key of the "video_info" bundle, or plays the intent's data
 * URI when that bundle is absent. Playback begins in surfaceCreated, which calls openVideo to
 * build a MediaPlayer and, the first time, the MediaControls that call back into this activity
 * through the Listener methods. onPrepared orients the screen and starts playback, and playNext,
 * playPrevious and onCompletion move through the playlist by currentIndex. The player and the
 * controls are fields shared by the lifecycle, surface and control callbacks, so most methods
 * check them for null.
 */
package xx.hdvideo.player.infinity.VideoPlayer.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.ErrorLogger;
import unnamed.FavouriteFragment;
import unnamed.FolderVideosFragment;
import unnamed.MediaControls;
import unnamed.SizeFormatter;
import unnamed.VideoItem;

import xx.hdvideo.player.infinity.R;
import xx.hdvideo.player.infinity.VideoPlayer.VideoDetail.ResizeSurfaceView;

public class VideoPlayerActivitiy extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaControls.Listener {
    public RelativeLayout controlsLayout;
    MediaPlayer mediaPlayer;
    BroadcastReceiver screenReceiver;
    PhoneStateListener phoneStateListener;
    ResizeSurfaceView surfaceView;
    MediaControls mediaController;
    /**
     * Passed to every surface resize; only setScaleMode changes it.
     */
    private String scaleMode = "Fit Screen";
    private String filePath;
    private String title;
    private Uri videoUri;
    private Activity activity;
    private View videoContainer;
    /**
     * videoHeight and videoWidth are set from the player in onPrepared. While either is 0,
     * onVideoSizeChanged and onConfigurationChanged skip resizing.
     */
    private int videoHeight;
    private int videoWidth;


    private View loadingView;
    /**
     * Reported to the controls by isBuffering; this class only ever sets it to false.
     */
    private boolean buffering;
    /**
     * Position in playlist of the loaded video. playNext and playPrevious keep it within 0 to
     * size-1.
     */
    private int currentIndex;
    /**
     * onCreate assigns a shared static list here by reference, so changes made to that list
     * elsewhere show up in this playlist.
     */
    private List<Object> playlist = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_videoplayer);

        this.activity = this;
        Bundle bundle = getIntent().getBundleExtra("video_info");
        if (bundle != null) {
            // A missing key and any unrecognised name both fall back to
            // DashboardActivity.mediaList. "fav_fragment", in any letter case, selects the
            // favourites, and an empty name selects the folder list.
            String fragmentName = bundle.getString("Fragment");
            if (fragmentName == null) {
                playlist = DashboardActivity.mediaList;
            } else if (fragmentName.equalsIgnoreCase("fav_fragment")) {
                playlist = FavouriteFragment.favouriteVideos;
            } else if (fragmentName.equalsIgnoreCase("")) {
                playlist = FolderVideosFragment.videoList;
            } else {
                playlist = DashboardActivity.mediaList;
            }
            // The index is not range-checked, so it must be valid for the chosen list, or the get
            // calls below throw.
            this.currentIndex = bundle.getInt("video_index");
            this.filePath = ((VideoItem) playlist.get(this.currentIndex)).getPath();
            this.title = ((VideoItem) playlist.get(this.currentIndex)).getTitle();
            // A null or empty path leads to finish(); startup continues to findViewById either
            // way.
            if (filePath == null || filePath.isEmpty()) {
                finish();
            } else {
                videoUri = SizeFormatter.getVideoUri(this, new File(filePath));
            }
        } else {
            // Without the bundle, only this URI plays: playlist stays empty, so playNext and
            // playPrevious do nothing and title stays null.
            this.videoUri = getIntent().getData();
        }
        this.surfaceView = findViewById(R.id.surface_view);
        this.videoContainer = findViewById(R.id.video_container);
        this.loadingView = findViewById(R.id.loading);
        ((TextView) findViewById(R.id.txt_forgot_pin)).setText(Html.fromHtml("Get Update Version For Video Player <b>(No Ads Or Without Ads)</b>"));
        this.controlsLayout = findViewById(R.id.black_background);
        // Playback is started only by surfaceCreated, so no player exists until the surface does.
        this.surfaceView.getHolder().addCallback(this);
        this.videoContainer.setOnClickListener(new ControlClickListener());

        // Screen-off is treated like leaving the screen: the controls are hidden and stop
        // updating, but the player itself is not paused here. onDestroy unregisters this receiver.
        this.screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String str = "[BroadcastReceiver]";
                Log.i(str, "MyReceiver");
                if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    Log.i(str, "Screen OFF");
                    Log.e("Phone Incomming", "Screen Off");
                    if (mediaController != null) {
                        mediaController.hideControls();
                        mediaController.stopUpdates();
                    }
                }
            }
        };
        registerReceiver(this.screenReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        // The listener is only created here, so it fires only once something registers it.
        this.phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                // A ringing call gets the same handling as screen-off: only the controls are
                // affected.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    Log.e("Phone Incomming", "Yuup");
                    if (mediaController != null) {
                        mediaController.hideControls();
                        mediaController.stopUpdates();
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumed are reported as unhandled. Taps on the video toggle the
        // controls through ControlClickListener on videoContainer instead.
        return false;
    }

    /**
     * Opened by pause(). Back presses and outside taps cannot close this dialog; tapping
     * linearLayout1 dismisses it and resumes the player.
     */
    private void showPauseDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_removefromfav);
        dialog.setCancelable(false);
        dialog.show();
        ((LinearLayout) dialog.findViewById(R.id.linearLayout1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mediaPlayer.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (this.screenReceiver != null) {
            unregisterReceiver(this.screenReceiver);
        }
        // However the screen ends, its player is released (back and close have done it already).
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the controls are missing or busy. Otherwise the player is stopped
        // and released and the controls are dropped before the normal back handling finishes the
        // screen.
        if (this.mediaController != null && !this.mediaController.isBusy()) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.mediaController = null;
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Only the controls are hidden and their updates stopped; surfaceDestroyed decides what
        // happens to the player when the surface goes away.
        if (this.mediaController != null) {
            this.mediaController.hideControls();
            this.mediaController.stopUpdates();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (this.mediaController != null) {
            this.mediaController.hideControls();
            this.mediaController.stopUpdates();
        }
        super.onPause();
    }

    /**
     * Always starts from a new MediaPlayer and releases any old one first. Existing controls, as
     * on a next or previous track, are reused; otherwise the controls are built after the player
     * is set up.
     */
    private void openVideo() {
        releasePlayer();
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnVideoSizeChangedListener(this);
        if (this.mediaController != null) {
            // The loading view stays visible until onPrepared hides it.
            this.loadingView.setVisibility(View.VISIBLE);
            try {
                this.mediaPlayer.setDataSource(this, this.videoUri);
                // prepare() is synchronous and blocks the calling thread until the source is ready
                // or fails; a failure lands in the catch blocks below.
                this.mediaPlayer.prepare();
                this.mediaPlayer.setOnPreparedListener(this);
                this.mediaPlayer.setOnCompletionListener(this);
                this.mediaPlayer.setDisplay(this.surfaceView.getHolder());
            } catch (IllegalArgumentException | IllegalStateException e) {
            } catch (NullPointerException e) {
                ErrorLogger.log(e);
            } catch (IOException e) {
                ErrorLogger.log(e);
            } catch (SecurityException e) {
                ErrorLogger.log(e);
            }
        } else {
            this.loadingView.setVisibility(View.VISIBLE);
            try {
                this.mediaPlayer.setDataSource(this, this.videoUri);
                this.mediaPlayer.prepare();
                this.mediaPlayer.setOnPreparedListener(this);
                this.mediaPlayer.setOnCompletionListener(this);
                this.mediaPlayer.setDisplay(this.surfaceView.getHolder());
                // If an earlier step throws, the controls are never built, and the screen, which
                // then has no way back, finishes.
                this.mediaController = new MediaControls.Builder(this, this).withTitle(this.title).withVideoView(this.surfaceView).withSeekBar(true).withPlayPause(true).withFullScreen(true).attachTo(findViewById(R.id.background));
            } catch (IllegalArgumentException e) {
                ErrorLogger.log(e);
            } catch (NullPointerException e) {
                ErrorLogger.log(e);
            } catch (IOException e) {
                ErrorLogger.log(e);
            } catch (SecurityException e) {
                ErrorLogger.log(e);
            }
            if (this.mediaController == null) {
                finish();
            }
        }
    }

    /**
     * At the last item nothing happens: with 3 videos and currentIndex 2, the check 3 < 3 is
     * false.
     */
    public void playNext() {
        if (this.currentIndex + 1 < this.playlist.size()) {
            this.currentIndex++;
            loadCurrentVideo();
        }
    }

    public void playPrevious() {
        if (this.currentIndex - 1 >= 0) {
            this.currentIndex--;
            loadCurrentVideo();
        }
    }

    /**
     * Needs existing controls, because it sets their title before reopening; openVideo then reuses
     * them rather than building new ones.
     */
    private void loadCurrentVideo() {
        this.filePath = ((VideoItem) this.playlist.get(this.currentIndex)).getPath();
        this.title = ((VideoItem) this.playlist.get(this.currentIndex)).getTitle();
        this.videoUri = SizeFormatter.getVideoUri(this, new File(this.filePath));
        this.mediaController.setVideoTitle(this.title);
        openVideo();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The width and height arguments are ignored. A report that comes before onPrepared has
        // stored a size is skipped; after that, the surface is fitted into videoContainer's
        // current size using the player's own dimensions.
        if (this.videoHeight > 0 && this.videoWidth > 0) {

            this.surfaceView.resize(this.videoContainer.getWidth(), this.videoContainer.getHeight(), this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight(), this.scaleMode);
            this.surfaceView.setVideoSize(this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotations before onPrepared are skipped because no video size is known yet; otherwise
        // resizeVideo fits the surface to the new screen.
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            resizeVideo();

        }
    }

    private void resizeVideo() {
        // Fits to the whole display in pixels, whereas onVideoSizeChanged fits to videoContainer.
        int screenWidth = DisplayUtils.getWidth(this, "pixel");
        int screenHeight = DisplayUtils.getHeight(this, "pixel");
        this.surfaceView.resize(screenWidth, screenHeight, this.videoWidth, this.videoHeight, this.scaleMode);
    }

    /**
     * Clearing the field to null makes a second call do nothing, so onDestroy can run this after
     * back or close has already released the player.
     */
    private void releasePlayer() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first surface opens the video. A later surface, created after the old one was
        // destroyed while controls existed, only reattaches the paused player.
        if (this.mediaPlayer == null) {
            openVideo();
        } else {
            this.mediaPlayer.setDisplay(this.surfaceView.getHolder());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int width, int height, int format) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without controls the player is released outright. With controls it is only paused, so
        // that surfaceCreated can reattach the same player.
        if (this.mediaController == null) {
            releasePlayer();
        } else if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.loadingView.setVisibility(View.GONE);
        this.surfaceView.setVisibility(View.VISIBLE);
        this.buffering = false;
        this.videoHeight = mp.getVideoHeight();
        this.videoWidth = mp.getVideoWidth();
        // A 1920x1080 video gives landscape, and a square one gives portrait.
        if (this.videoWidth > this.videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        this.mediaPlayer.start();
        this.mediaController.show();
    }

    @Override
    public int getDuration() {
        // These Listener queries return 0 or false while no player exists, for example after
        // releasePlayer.
        return this.mediaPlayer != null ? this.mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getBufferPercentage() {
        // The controls always see 0% buffered.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return this.mediaPlayer != null ? this.mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return this.mediaPlayer != null ? this.mediaPlayer.isPlaying() : false;
    }

    @Override
    public boolean isBuffering() {
        return this.buffering;
    }

    @Override
    public void pause() {
        // Only a playing player is paused, and each such pause opens the resume dialog.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            showPauseDialog();
        }
    }

    @Override
    public void seekTo(int time) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.seekTo(time);
        }
    }

    @Override
    public void start() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.start();
            this.buffering = false;
        }
    }

    /**
     * Reads the requested orientation, not the current one, so this is true only after onPrepared
     * or toggleOrientation has asked for sensor landscape.
     */
    public boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Override
    public void toggleOrientation() {
        // Switching to portrait always hides controlsLayout; switching to landscape shows it only
        // when nothing is playing.
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            if (this.controlsLayout != null) {
                this.controlsLayout.setVisibility(View.GONE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            if (this.controlsLayout != null && !isPlaying()) {
                this.controlsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setScaleMode(String mode) {
        this.scaleMode = mode;
        // Uses the stored video size, so a call made before onPrepared resizes with 0x0 video
        // dimensions.
        this.surfaceView.resize(DisplayUtils.getWidth(this, "pixel"), DisplayUtils.getHeight(this, "pixel"), this.videoWidth, this.videoHeight, this.scaleMode);
    }


    @Override
    public void setZoomMode(String zoom) {
        // The zoom is applied on top of the current scaleMode, and the surface's resulting
        // percentage is shown as text, so a value of 120 shows as "120%".
        this.surfaceView.resizeWithZoom(DisplayUtils.getWidth(this, "pixel"), DisplayUtils.getHeight(this, "pixel"), this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight(), this.scaleMode, zoom);
        this.mediaController.setZoomText(this.surfaceView.getZoomPercentage() + "%");
    }

    @Override
    public void close() {
        releasePlayer();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Without repeat, playback moves to the next item (nothing happens at the end of the list)
        // and progress updates stop. With repeat, a non-looping player is started again after
        // completing, while a looping one is stopped.
        if (!this.mediaController.getRepeat()) {
            playNext();
            this.mediaController.stopUpdates();
            return;
        }
        if (mp.isLooping()) {
            mp.stop();
        } else {
            mp.start();
        }
    }

    /**
     * Taps anywhere on videoContainer show or hide the controls, but only once the controls exist.
     */
    class ControlClickListener implements View.OnClickListener {
        ControlClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (VideoPlayerActivitiy.this.mediaController != null) {
                VideoPlayerActivitiy.this.mediaController.toggleControls();
            }
        }
    }
}
