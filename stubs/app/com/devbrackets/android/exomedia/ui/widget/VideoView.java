// Stand-in for exomedia's VideoView (only exomedia 5.x is served, which needs androidx).
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Stand-in for exomedia's VideoView (only exomedia 5.x is served, which needs androidx): a
 * FrameLayout around android.widget.VideoView with the members the app calls.
 */
public class VideoView extends FrameLayout {

    private final android.widget.VideoView videoView;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new android.widget.VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    /** Resets the player so that a new source can be set (called before setVideoURI). */
    public void reset() {
        videoView.stopPlayback();
    }

    /** Whether the video is playing. */
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /** Starts playback. */
    public void start() {
        videoView.start();
    }

    /** Pauses playback. */
    public void pause() {
        videoView.pause();
    }

    /** Releases the player (the screen is going away). */
    public void release() {
        videoView.stopPlayback();
    }

    /** When enabled, the inner view is measured to the video's aspect ratio, else it fills this view. */
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
        int size = enabled ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * The type is ignored and the video is only centred, unlike exomedia, whose VideoView applies
     * the given scale type.
     */
    public void setScaleType(ScaleType scaleType) {
        // FIT_CENTER, the only type: the whole video centred in the view.
        ((LayoutParams) videoView.getLayoutParams()).gravity = Gravity.CENTER;
        videoView.requestLayout();
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared();
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion();
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onError(new Exception("Playback error " + what + ", " + extra));
                // exomedia shows no dialog of its own, so the platform's is never shown
                return true;
            }
        });
    }
}
