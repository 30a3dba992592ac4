/*
 * Treats each frame's Float value as an absolute target scale, clamps it through the controller,
 * and post-multiplies the image matrix by its ratio to the current X scale around the stored
 * pivot. It then calls applyBounds to re-clamp translation and invalidates the view to redraw.
 * Frames are skipped while the view has no drawable.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.widget.ImageView;

public class ScaleAnimator extends ImageMatrixAnimator {

    private float pivotX;
    private float pivotY;
    private boolean usePivot = true;
    
    public ScaleAnimator(ZoomController target, float pivotX, float pivotY) {
        super(target);
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ZoomController zoomController = getTarget();
        ImageView imageView = zoomController.getImageView();
        if (imageView.getDrawable() != null) {
            Matrix imageMatrix = imageView.getImageMatrix();
            float[] matrixValues = getMatrixValues();
            imageMatrix.getValues(matrixValues);
            
            float newScale = (Float) animation.getAnimatedValue();
            newScale = zoomController.adjustValue(Matrix.MSCALE_X, newScale);
            // Current scale 2 and a clamped target of 3 give a multiplier of 1.5.
            float multiplier = newScale / matrixValues[Matrix.MSCALE_X];
            
            if (usePivot) {
                imageMatrix.postScale(multiplier, multiplier, pivotX, pivotY);
            } else {
                // Without a pivot, scaling is about the view's origin.
                imageMatrix.postScale(multiplier, multiplier);
            }
            
            zoomController.applyBounds();
            imageView.invalidate();
        }
    }

}
