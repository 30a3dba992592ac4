/*
 * A LinearLayoutManager that logs and survives index errors during layout, turns off predictive
 * item animations, and smooth-scrolls at a fixed speed of 20 milliseconds per inch of screen. Each
 * smooth scroll builds its own scroller, which asks this manager for the direction toward the
 * target.
 */
package xx.hdvideo.player.infinity.VID.utility;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import unnamed.ErrorLogger;

public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Kept for the LinearSmoothScroller, which needs a context when it is built.
     */
    Context context;

    public MyLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler,
                        RecyclerView.State state) {
        // An IndexOutOfBoundsException from the parent layout pass is logged and not rethrown, so
        // that pass ends early instead of crashing the app.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            ErrorLogger.log(e);
        }
    }
    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false here, RecyclerView skips the pre-layout pass that predictive item animations
        // depend on.
        return false;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the manager, which points toward the target along this list's
                // orientation from its current first child.
                return MyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // This returns the milliseconds it takes to
            // scroll one pixel.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // densityDpi is pixels per inch, so this is 20 ms per inch: at 480 dpi, 20 / 480 ≈
                // 0.042 ms per pixel, and 1,200 pixels take about 50 ms.
                return 20f / displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }



}
