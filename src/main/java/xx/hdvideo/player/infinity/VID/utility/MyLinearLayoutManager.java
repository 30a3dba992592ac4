package xx.hdvideo.player.infinity.VID.utility;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import unnamed.ErrorLogger;
import unnamed.SpeedSmoothScroller;

/**
 * Linear layout manager that absorbs IndexOutOfBoundsException during layout and scrolls smoothly
 * at a slower fixed speed.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    Context context;

    public MyLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void c(RecyclerView.p recycler,
                        RecyclerView.u state) {
        try {
            // An index error thrown here is logged instead of crashing; that layout pass is then
            // left incomplete.
            super.c(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            ErrorLogger.log(e);
        }
    }
    @Override
    public boolean d() {
        return false;
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.u state, int position) {
        RecyclerView.t smoothScroller = new SpeedSmoothScroller(context) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return MyLinearLayoutManager.this.d(targetPosition);
            }

            // This returns the milliseconds it takes to
            // scroll one pixel.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 20 ms per inch of pixels: at 160 dpi one pixel takes 0.125 ms, so 1000 pixels
                // take about 125 ms.
                return 20f / displayMetrics.densityDpi;
            }
        };

        smoothScroller.c(position);
        a(smoothScroller);
    }



}
