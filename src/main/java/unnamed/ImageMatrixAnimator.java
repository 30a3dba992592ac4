/*
 * Base for ValueAnimator update listeners that drive a ZoomController's image matrix; subclasses
 * copy the matrix into this one nine-float array on each frame.
 */
package unnamed;

import android.animation.ValueAnimator;

public abstract class ImageMatrixAnimator implements ValueAnimator.AnimatorUpdateListener {

    private ZoomController target;
    private float[] matrixValues = new float[9];

    public ImageMatrixAnimator(ZoomController target) {
        this.target = target;
    }

    public ZoomController getTarget() {
        return target;
    }

    protected float[] getMatrixValues() {
        return matrixValues;
    }
}
