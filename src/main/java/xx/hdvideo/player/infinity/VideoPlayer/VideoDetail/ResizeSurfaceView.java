package xx.hdvideo.player.infinity.VideoPlayer.VideoDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The player's SurfaceView. Its parent centres it; resize sets its size from the screen, the video
 * and the scale mode MediaControls sends ("Fit Screen", "Crop", "Stretch", "Original"), times the
 * zoom, which stays until it is zoomed again.
 */
public class ResizeSurfaceView extends SurfaceView {

    /**
     * The zoom moves in steps of 10 between 50 and 300 percent. From 100 it takes 20 "Zoom In"
     * presses to reach 300 and 5 "Zoom Out" presses to reach 50.
     */
    private static final int ZOOM_STEP = 10;
    private static final int MIN_ZOOM = 50;
    private static final int MAX_ZOOM = 300;

    private int zoomPercentage = 100;

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The surface's buffer keeps the video's own size, whatever size the view takes.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        getHolder().setFixedSize(videoWidth, videoHeight);
    }

    /**
     * Any scale mode other than the four named ones, including null, falls to the "Fit Screen"
     * branch.
     */
    public void resize(int screenWidth, int screenHeight, int videoWidth, int videoHeight, String scaleMode) {
        // Before the sizes are known there is nothing to fit.
        if (screenWidth <= 0 || screenHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width;
        int height;
        if ("Stretch".equals(scaleMode)) {
            width = screenWidth;
            height = screenHeight;
        } else if ("Original".equals(scaleMode)) {
            width = videoWidth;
            height = videoHeight;
        } else {
            // Both keep the aspect ratio: "Fit Screen" shows the whole video, "Crop" fills the
            // screen and cuts what overflows.
            boolean wider = (long) videoWidth * screenHeight > (long) screenWidth * videoHeight;
            // The aspect ratios are compared by cross-multiplying in long, which needs no division
            // and cannot overflow int. When fitting, a wider video fills the width; when cropping,
            // it fills the height. Example: video 1920x1080 on screen 1080x2160. Fit gives
            // 1080x607 (607.5 truncated); Crop gives 3840x2160.
            if (wider == "Crop".equals(scaleMode)) {
                height = screenHeight;
                width = (int) ((long) videoWidth * screenHeight / videoHeight);
            } else {
                width = screenWidth;
                height = (int) ((long) videoHeight * screenWidth / videoWidth);
            }
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        // The zoom is applied after every mode, with integer truncation. For example, 150 percent
        // of 1080 gives 1620.
        params.width = width * zoomPercentage / 100;
        params.height = height * zoomPercentage / 100;
        setLayoutParams(params);
    }

    /**
     * "Zoom In" and "Zoom Out" change the zoom by one step, within its bounds, then resize.
     */
    public void resizeWithZoom(int screenWidth, int screenHeight, int videoWidth, int videoHeight, String scaleMode, String zoom) {
        // Any other zoom string leaves the zoom as it is, but the view still resizes.
        if ("Zoom In".equals(zoom)) {
            zoomPercentage = Math.min(MAX_ZOOM, zoomPercentage + ZOOM_STEP);
        } else if ("Zoom Out".equals(zoom)) {
            zoomPercentage = Math.max(MIN_ZOOM, zoomPercentage - ZOOM_STEP);
        }
        resize(screenWidth, screenHeight, videoWidth, videoHeight, scaleMode);
    }

    public int getZoomPercentage() {
        return zoomPercentage;
    }
}
