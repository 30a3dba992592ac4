/*
 * Made only through Builder.attachTo, which inflates media_controls, wires each button to the
 * Listener and adds the root, hidden, to the parent. show, hideControls, stopUpdates and
 * toggleControls switch the visibility and the repeating updater, which runs on the main looper.
 * Each tick, updateProgress pulls the duration, position, buffer and play state from the listener.
 * The repeat flag and the scale index are held only here: repeat is read back through getRepeat,
 * and each scale tap pushes the next mode to the listener. The dragging flag stops the ticks from
 * moving the seek bar under the user's finger.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import xx.hdvideo.player.infinity.R;

/**
 * The player's controls, laid over the video: title, seek bar with the current time and the
 * duration, play/pause, repeat, orientation, scale mode, zoom and close. They read the player's
 * state from the Listener and send it their commands; while shown they refresh once a second.
 */
public class MediaControls {

    /** The scale modes the scale button sends, in the order it steps through them. */
    private static final String[] SCALE_MODES = {"Fit Screen", "Crop", "Stretch", "Original"};
    /**
     * Milliseconds between refreshes, which matches the whole-second resolution of the time
     * labels.
     */
    private static final long UPDATE_INTERVAL = 1000;

    private final Listener listener;
    private final View root;
    private final TextView titleView;
    private final TextView currentTime;
    private final TextView totalTime;
    private final TextView zoomText;
    private final SeekBar seekBar;
    private final VisibilityImageButton playPause;
    private final VisibilityImageButton repeatButton;
    private final Button scaleButton;
    /**
     * Posts to the main thread's looper, the thread on which the views are updated.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True between the start and stop of a seek-bar touch; while it is set, updateProgress leaves
     * the bar and the current time alone.
     */
    private boolean dragging;
    private boolean repeat;
    /**
     * Index into SCALE_MODES. It starts at 0, so the button first reads "Fit Screen" although no
     * mode has been sent to the listener yet.
     */
    private int scaleIndex;

    /**
     * Reposts itself after each run, so it keeps ticking until its callbacks are removed.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    private MediaControls(Builder builder, ViewGroup parent) {
        this.listener = builder.listener;
        this.root = LayoutInflater.from(builder.context).inflate(R.layout.media_controls, parent, false);
        this.titleView = root.findViewById(R.id.controls_title);
        this.currentTime = root.findViewById(R.id.controls_current_time);
        this.totalTime = root.findViewById(R.id.controls_total_time);
        this.zoomText = root.findViewById(R.id.controls_zoom_text);
        this.seekBar = root.findViewById(R.id.controls_seek_bar);
        this.playPause = root.findViewById(R.id.controls_play_pause);
        this.repeatButton = root.findViewById(R.id.controls_repeat);
        this.scaleButton = root.findViewById(R.id.controls_scale);
        View orientation = root.findViewById(R.id.controls_orientation);

        titleView.setText(builder.title);
        // Hiding the whole seek row hides both time labels along with the bar.
        root.findViewById(R.id.controls_seek_row).setVisibility(builder.seekBar ? View.VISIBLE : View.GONE);
        playPause.setVisibility(builder.playPause ? View.VISIBLE : View.GONE);
        orientation.setVisibility(builder.fullScreen ? View.VISIBLE : View.GONE);
        scaleButton.setText(SCALE_MODES[scaleIndex]);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress set by updateProgress is skipped here; only a drag updates the label,
                // and the bar's value is read as milliseconds.
                if (fromUser) {
                    currentTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                // Seeks once, on release, rather than at every drag step. Progress is in the same
                // milliseconds that getDuration gave as the bar's max.
                listener.seekTo(bar.getProgress());
                // Refreshes at once instead of waiting up to a second for the next tick.
                updateProgress();
            }
        });
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing makes the listener open its resume dialog.
                if (listener.isPlaying()) {
                    listener.pause();
                } else {
                    listener.start();
                }
                // The icon comes from the listener's state after the call, not from the branch
                // that was taken.
                updatePlayPause();
            }
        });
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent to the listener; the flag is only read back through getRepeat.
                repeat = !repeat;
                repeatButton.setImageResource(repeat ? R.drawable.ic_repeat_on : R.drawable.ic_repeat_off);
            }
        });
        orientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.toggleOrientation();
            }
        });
        scaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps after the last mode, stepping 0, 1, 2, 3, 0, so "Original" is followed by
                // "Fit Screen".
                scaleIndex = (scaleIndex + 1) % SCALE_MODES.length;
                scaleButton.setText(SCALE_MODES[scaleIndex]);
                listener.setScaleMode(SCALE_MODES[scaleIndex]);
            }
        });
        root.findViewById(R.id.controls_zoom_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a zoom command; the zoom label changes only when setZoomText is
                // called.
                listener.setZoomMode("Zoom In");
            }
        });
        root.findViewById(R.id.controls_zoom_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setZoomMode("Zoom Out");
            }
        });
        root.findViewById(R.id.controls_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.close();
            }
        });

        // Hidden until show().
        root.setVisibility(View.GONE);
        // Added last, so the controls draw above the children the parent already holds.
        parent.addView(root);
    }

    /**
     * Shows the controls and starts their updates, the first one at once.
     */
    public void show() {
        root.setVisibility(View.VISIBLE);
        // Dropping any queued run before running at once keeps a single update chain, even when
        // show is called while the controls are already shown.
        handler.removeCallbacks(updater);
        updater.run();
    }

    public void hideControls() {
        // The updater keeps running; toggleControls pairs this with stopUpdates.
        root.setVisibility(View.GONE);
    }

    public void stopUpdates() {
        handler.removeCallbacks(updater);
    }

    public void toggleControls() {
        if (root.getVisibility() == View.VISIBLE) {
            hideControls();
            stopUpdates();
        } else {
            show();
        }
    }

    /**
     * True while the user drags the seek bar.
     */
    public boolean isBusy() {
        return dragging;
    }

    public void setVideoTitle(String title) {
        titleView.setText(title);
    }

    public boolean getRepeat() {
        return repeat;
    }

    public void setZoomText(String text) {
        zoomText.setText(text);
    }

    private void updateProgress() {
        // Read on every tick, so a duration that only becomes known later still reaches the bar's
        // max and the total label.
        int duration = listener.getDuration();
        // While the user drags, the seek bar and the time follow the finger.
        if (!dragging) {
            int position = listener.getCurrentPosition();
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            // The division comes first: 250,000 ms at 40% gives 2,500 × 40 = 100,000, and a
            // duration under 100 ms gives 0.
            seekBar.setSecondaryProgress(duration / 100 * listener.getBufferPercentage());
            currentTime.setText(formatTime(position));
        }
        totalTime.setText(formatTime(duration));
        updatePlayPause();
    }

    private void updatePlayPause() {
        boolean playing = listener.isPlaying();
        playPause.setImageResource(playing ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
        // While buffering the button makes way, keeping the visibility the builder chose for it.
        playPause.setVisibilityInternal(listener.isBuffering() ? View.INVISIBLE : playPause.getUserSetVisibility(), false);
    }

    private static String formatTime(int millis) {
        // Truncates to whole seconds: 3,725,400 ms is 3,725 s and shows as 1:02:05, while 65,000
        // ms shows as 01:05.
        int seconds = millis / 1000;
        if (seconds >= 3600) {
            // Locale.US keeps ASCII digits whatever the device's locale is.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * What the controls read from and send to the player.
     */
    public interface Listener {
        /**
         * In milliseconds; it also becomes the seek bar's max.
         */
        int getDuration();

        /**
         * Expected from 0 to 100 and scaled against the duration for the secondary progress.
         */
        int getBufferPercentage();

        int getCurrentPosition();

        boolean isPlaying();

        /**
         * While this is true, the play/pause button is made invisible.
         */
        boolean isBuffering();

        void pause();

        /**
         * Milliseconds, taken from the seek bar's progress.
         */
        void seekTo(int time);

        void start();

        void toggleOrientation();

        /**
         * Receives one of SCALE_MODES.
         */
        void setScaleMode(String mode);

        /**
         * Receives "Zoom In" or "Zoom Out".
         */
        void setZoomMode(String zoom);

        void close();
    }

    public static class Builder {
        private final Context context;
        private final Listener listener;
        /**
         * The title defaults to empty, and the seek row, play/pause and orientation button stay
         * hidden unless they are enabled.
         */
        private String title = "";
        private boolean seekBar;
        private boolean playPause;
        private boolean fullScreen;

        public Builder(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The video the controls lie over; they need nothing of it.
         */
        public Builder withVideoView(View videoView) {
            return this;
        }

        public Builder withSeekBar(boolean seekBar) {
            this.seekBar = seekBar;
            return this;
        }

        public Builder withPlayPause(boolean playPause) {
            this.playPause = playPause;
            return this;
        }

        /**
         * The orientation button: it turns the video between landscape (full screen) and portrait.
         */
        public Builder withFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        /**
         * Adds the controls, hidden, over the video in the given parent.
         */
        public MediaControls attachTo(ViewGroup parent) {
            // Each call builds new controls and adds another root to the parent.
            return new MediaControls(this, parent);
        }
    }
}
