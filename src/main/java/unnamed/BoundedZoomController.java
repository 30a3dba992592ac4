/*
 * Keeps a zoomed image inside its view by clamping scale between the fit-to-view scale and a
 * maximum, and clamping translation so the image either fills the view edge to edge or sits
 * centred when smaller. Callers change the image matrix and then call applyBounds, which refreshes
 * the content size and rewrites only the translation entries. An image view must be set before
 * either method runs.
 */
package unnamed;

import android.graphics.Matrix;
import android.widget.ImageView;

public class BoundedZoomController extends ZoomController {

    private boolean scaleLimited;
    private float maxScale;

    public BoundedZoomController() {
        // Without a view, maxScale defaults to 4 and setImageView has to be called later.
        this(null, 4);
    }

    public BoundedZoomController(ImageView imageView, float maxScale) {
        if (imageView != null)
            setImageView(imageView);
        this.maxScale = maxScale;
    }

    @Override
    public void applyBounds() {
        super.applyBounds();
        // Content size must reflect the current scale before translations are clamped against it.
        updateContentSize();
        float[] matrixValues = getMatrixValues();
        float x = adjustValue(Matrix.MTRANS_X, matrixValues[Matrix.MTRANS_X]);
        float y = adjustValue(Matrix.MTRANS_Y, matrixValues[Matrix.MTRANS_Y]);
        matrixValues[Matrix.MTRANS_X] = x;
        matrixValues[Matrix.MTRANS_Y] = y;
        getMatrix().setValues(matrixValues);
    }

    @Override
    public float adjustValue(int vector, float value) {
        float adjusted;
        float viewSize;
        float contentSize;
        switch (vector) {
            case Matrix.MSCALE_X:
            case Matrix.MSCALE_Y:
                float fitScale = getFitScale();
                // With fitScale 0.5 and maxScale 4, a request of 6 gives 4 when unlimited or 2
                // when limited, and 0.3 gives 0.5; if the upper bound falls below fitScale,
                // fitScale wins.
                float scale = Math.max(
                        Math.min(value, (scaleLimited) ? maxScale * fitScale : maxScale),
                        fitScale);
                return scale;
            case Matrix.MTRANS_X:
                viewSize = getImageView().getWidth();
                contentSize = getContentWidth();
                adjusted = clampOffset(value, viewSize, contentSize);
                return adjusted;
            case Matrix.MTRANS_Y:
                viewSize = getImageView().getHeight();
                contentSize = getContentHeight();
                adjusted = clampOffset(value, viewSize, contentSize);
                return adjusted;
            default:
                throw new IllegalArgumentException("Vector not supported");
        }
    }

    public static final float clampOffset(float offset, float viewSize, float contentSize) {
        // View 1000 and content 600 give offset 200, centring the image whatever offset was asked
        // for.
        if (contentSize < viewSize)
            return viewSize / 2 - contentSize / 2;
        // View 1000 and content 1500 allow offsets from -500 to 0: 100 becomes 0, and -700 becomes
        // -500.
        return Math.max(Math.min(0, offset), -(contentSize - viewSize));
    }
}
