/*
 * Binds the matrix helper to an ImageView, using the view's image matrix and tracking the
 * drawable's on-screen size, which is intrinsic size times current scale. The cached size is
 * refreshed when a matrix is set and when updateContentSize is called, so it lags behind matrix
 * changes until then.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class ZoomController extends MatrixHelper {

    private ImageView imageView;
    private float contentWidth;
    private float contentHeight;


    @Override
    public void setMatrix(Matrix matrix) {
        super.setMatrix(matrix);
        updateContentSize();
    }

    public void setImageView(ImageView imageView) {
        // Assigned before setMatrix because setMatrix reads imageView to refresh the content size.
        this.imageView = imageView;
        if (imageView != null) {
            setMatrix(imageView.getImageMatrix());
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public float getFitScale() {
        Drawable drawable = imageView.getDrawable();
        // Needs a drawable and a laid-out view with nonzero size.
        float mx = ((float) drawable.getIntrinsicWidth()) / imageView.getWidth();
        float my = ((float) drawable.getIntrinsicHeight()) / imageView.getHeight();
        // The larger ratio is used so the whole drawable fits: 2000×1000 in a 1000×1000 view gives
        // ratios 2 and 1, and so 0.5.
        return (mx > my) ? 1 / mx : 1 / my;
    }

    protected void updateContentSize() {
        float values[] = getMatrixValues();
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // Intrinsic width 2000 at scale 0.5 gives content width 1000.
            contentWidth  = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
            contentHeight = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        } else {
            // With no drawable the size is zero, so bounded translation centres at half the view
            // size.
            contentWidth = contentHeight = 0;
        }
    }

    protected float getContentWidth() {
        return contentWidth;
    }

    protected float getContentHeight() {
        return contentHeight;
    }
}
