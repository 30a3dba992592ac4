/*
 * Reads absolute translateX and translateY targets from the animator's named values, clamps each
 * through the controller, and shifts the image matrix by the difference from its current
 * translation, then redraws. Unlike scaling, it does not call applyBounds.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.widget.ImageView;

public class TranslateAnimator extends ImageMatrixAnimator {

    public TranslateAnimator(ZoomController target) {
        super(target);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ZoomController zoomController = getTarget();
        ImageView imageView = zoomController.getImageView();
        Matrix imageMatrix = imageView.getImageMatrix();
        float[] matrixValues = getMatrixValues();
        imageMatrix.getValues(matrixValues);
        // The animator must supply Float values under these names.
        float newTranslateX = (Float) animation.getAnimatedValue("translateX");
        newTranslateX = zoomController.adjustValue(Matrix.MTRANS_X, newTranslateX);
        float newTranslateY = (Float) animation.getAnimatedValue("translateY");
        newTranslateY = zoomController.adjustValue(Matrix.MTRANS_Y, newTranslateY);
        // Current x -100 and a clamped target of -300 post-translate by -200, landing exactly on
        // the target.
        newTranslateX -= matrixValues[Matrix.MTRANS_X];
        newTranslateY -= matrixValues[Matrix.MTRANS_Y];
        imageMatrix.postTranslate(newTranslateX, newTranslateY);
        imageView.invalidate();
    }
}
