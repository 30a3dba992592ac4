package unnamed;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Pinch zoom and pan for an ImageView. Two fingers zoom around their midpoint and move with it,
 * one finger pans, and the BoundedZoomController keeps the scale between fit and its maximum and
 * the picture inside the view. On release a pinch runs on for a moment at its last speed
 * (ScaleAnimator) and a pan flings on (TranslateAnimator), both settling with a
 * DampedOscillationInterpolator. Each new picture the view gets is shown fitted again.
 */
public class ImageTouchListener extends MultiTouchTracker {

    // How long a pinch or a fling runs on after release, in seconds of its last speed.
    private static final float PINCH_RUN_ON = 0.1f;
    /**
     * Example: a fling at 2000 px/s runs on 2000 * 0.25 = 500 px.
     */
    private static final float FLING_RUN_ON = 0.25f;

    private final BoundedZoomController zoomController = new BoundedZoomController();
    private final DampedOscillationInterpolator interpolator = new DampedOscillationInterpolator(0.25, 5);
    private final int animationDuration;
    private final float minFlingVelocity;

    private Drawable drawable; // the picture the matrix was fitted to
    private final VelocityTracker velocityTracker = VelocityTracker.obtain();
    private ValueAnimator animator;
    private final PointF midpoint = new PointF();
    private final PointF lastMidpoint = new PointF();
    private float lastDistance;
    private float pinchSpeed = 1;
    private boolean pinched;

    public ImageTouchListener(Context context) {
        animationDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final ImageView imageView = (ImageView) v;
        // Without a picture the touch is not taken, and the rest of that gesture is not sent here.
        if (imageView.getDrawable() == null) {
            return false;
        }
        super.onTouch(v, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A running pinch or fling stops, so the finger takes over from where it left the
                // picture.
                if (animator != null) {
                    animator.cancel();
                }
                // The draw listener is added on the first touch only, while the controller has no
                // view yet.
                if (zoomController.getImageView() == null) {
                    imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // A new picture (next, back) is drawn fitted, not with the last one's zoom.
                            if (imageView.getDrawable() != drawable && imageView.getScaleType() == ImageView.ScaleType.MATRIX) {
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                // false cancels this frame; the view draws again with FIT_CENTER.
                                return false;
                            }
                            return true;
                        }
                    });
                }
                // A new picture gets a fitted matrix before the controller takes the view.
                if (imageView.getDrawable() != drawable) {
                    fit(imageView);
                }
                zoomController.setImageView(imageView);
                velocityTracker.clear();
                pinched = false;
                lastDistance = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The pair of fingers changes, so the next move starts a new pinch step.
                lastDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Read before updatePositions, so it is the finger's last position; null with two
                // or more fingers, so no pan happens then.
                PointF from = (getPointerCount() == 1) ? getPointerPosition(0) : null;
                updatePositions(event);
                if (getPointerCount() >= 2) {
                    pinch(event);
                } else if (from != null) {
                    PointF to = getPointerPosition(0);
                    zoomController.getMatrix().postTranslate(to.x - from.x, to.y - from.y);
                    // A pan after the pinch decides what runs on after release.
                    pinched = false;
                }
                zoomController.applyBounds();
                imageView.setImageMatrix(zoomController.getMatrix());
                imageView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Units of 1000 give pixels per second, the unit of minFlingVelocity and of
                // FLING_RUN_ON's seconds.
                velocityTracker.computeCurrentVelocity(1000);
                runOn(imageView, velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                break;
        }
        // Added after the switch, so the DOWN is the first sample after clear().
        velocityTracker.addMovement(event);
        return true;
    }

    /**
     * Shows the picture whole and centred, as FIT_CENTER would, under a matrix the gestures change.
     */
    private void fit(ImageView imageView) {
        drawable = imageView.getDrawable();
        Matrix matrix = new Matrix();
        // Example: a 2000 x 1000 picture in a 1000 x 1000 view is scaled by 0.5 and moved 250 px
        // down.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
    }

    /**
     * Scales by the change of the two first fingers' distance around their midpoint, clamped by
     * the controller, and moves the picture as far as the midpoint moved.
     */
    private void pinch(MotionEvent event) {
        int id1 = getPointerId(0);
        int id2 = getPointerId(1);
        float distance = getDistance(event, id1, id2);
        getMidpoint(midpoint, event, id1, id2);
        // The first move of a new pair only records distance and midpoint, so the factor never
        // compares distances of different fingers.
        if (lastDistance > 0) {
            float factor = zoomController.computeDelta(Matrix.MSCALE_X, distance / lastDistance);
            Matrix matrix = zoomController.getMatrix();
            // The move comes first, so the scale is centred where the fingers are now.
            matrix.postTranslate(midpoint.x - lastMidpoint.x, midpoint.y - lastMidpoint.y);
            matrix.postScale(factor, factor, midpoint.x, midpoint.y);
            pinchSpeed = getPinchSpeed(event, id1, id2, 100);
            pinched = true;
        }
        lastDistance = distance;
        lastMidpoint.set(midpoint);
    }

    /**
     * After a pinch the scale runs on at the pinch's last speed around the last midpoint; after a
     * pan that was fast enough the picture flings on. The animators keep the bounds.
     */
    private void runOn(ImageView imageView, float velocityX, float velocityY) {
        // The animators work on the view's own matrix, so the controller is given it again.
        zoomController.setImageView(imageView);
        float[] values = new float[9];
        zoomController.getMatrix().getValues(values);
        if (pinched) {
            // Nothing runs on with a NaN or infinite speed, which would give an unusable end
            // scale.
            if (Float.isNaN(pinchSpeed) || Float.isInfinite(pinchSpeed)) {
                return;
            }
            float scale = values[Matrix.MSCALE_X];
            // Example: a speed of 2 ends at the scale times 2 to the power 0.1, about 1.07.
            animator = ValueAnimator.ofFloat(scale, scale * (float) Math.pow(pinchSpeed, PINCH_RUN_ON));
            animator.addUpdateListener(new ScaleAnimator(zoomController, lastMidpoint.x, lastMidpoint.y));
        } else if (Math.hypot(velocityX, velocityY) >= minFlingVelocity) {
            float x = values[Matrix.MTRANS_X];
            float y = values[Matrix.MTRANS_Y];
            animator = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat("translateX", x, x + velocityX * FLING_RUN_ON),
                    PropertyValuesHolder.ofFloat("translateY", y, y + velocityY * FLING_RUN_ON));
            animator.addUpdateListener(new TranslateAnimator(zoomController));
        } else {
            return;
        }
        animator.setInterpolator(interpolator);
        animator.setDuration(animationDuration);
        animator.start();
    }
}
