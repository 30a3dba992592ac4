/*
 * Tracks, for a touched view, the ids of fingers currently down in the order they landed, plus
 * their last known positions; static helpers measure two pointers of a MotionEvent by id. onTouch
 * updates ids and positions on down, up and cancel and returns false, so the view's own touch
 * handling still runs. Moves update positions only when updatePositions is called. Index arguments
 * to getPointerId and getPointerPosition are places in the landing order, not MotionEvent indexes.
 */
package unnamed;

import android.graphics.PointF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiTouchTracker implements View.OnTouchListener {

    /**
     * First finger down is at index 0; later fingers follow in arrival order.
     */
    private List<Integer> pointerIds = new ArrayList<>(40);

    /**
     * Keyed by pointer id, not by index.
     */
    private SparseArray<PointF> pointerPositions = new SparseArray<>();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getActionMasked();
        // Get the index of the pointer associated with the action.
        int index = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Boxed to Integer on purpose; see the removal below.
                Integer id = event.getPointerId(index);
                pointerPositions.put(id, new PointF(event.getX(index), event.getY(index)));
                pointerIds.add(id);
                break;

            case MotionEvent.ACTION_CANCEL:
                clearPointers();
                pointerPositions.clear();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                Integer pointerId = event.getPointerId(index);
                // An Integer argument makes remove delete that id value, not the element at index
                // pointerId.
                pointerIds.remove(pointerId);
                pointerPositions.remove(pointerId);
                break;
        }
        return false;
    }

    private void clearPointers() {
        pointerIds.clear();
    }

    public int getPointerCount() {
        return pointerIds.size();
    }

    public int getPointerId(int pointerIndex) {
        // Throws IndexOutOfBoundsException when pointerIndex is not below getPointerCount.
        return pointerIds.get(pointerIndex);
    }

    public PointF getPointerPosition(int pointerIndex) {
        return pointerPositions.get(getPointerId(pointerIndex));
    }

    public void updatePositions(MotionEvent motionEvent) {
        int pointerCount = motionEvent.getPointerCount();
        // Stores a fresh PointF for every pointer in the event, including ones not added through
        // onTouch.
        for (int i = 0; i < pointerCount; i++) {
            Integer pointerId = motionEvent.getPointerId(i);
            pointerPositions.put(pointerId, new PointF(motionEvent.getX(i), motionEvent.getY(i)));
        }
    }

    public static final float getDistance(MotionEvent motionEvent, int pointerId1, int pointerId2) {
        // Ids are turned into indexes because a pointer's index can change as other fingers lift;
        // both ids must be present in the event.
        return computeDistance(motionEvent, motionEvent.findPointerIndex(pointerId1), motionEvent.findPointerIndex(pointerId2));
    }

    private static final float computeDistance(MotionEvent motionEvent, int pointerIndex1, int pointerIndex2) {
        float curX = motionEvent.getX(pointerIndex1)-motionEvent.getX(pointerIndex2);
        float curY = motionEvent.getY(pointerIndex1)-motionEvent.getY(pointerIndex2);
        return (float)Math.sqrt(curX*curX + curY*curY);
    }

    public static final float getPinchSpeed(MotionEvent motionEvent, int pointerId1, int pointerId2, long duration) {
        int pointerIndex1 = motionEvent.findPointerIndex(pointerId1);
        int pointerIndex2 = motionEvent.findPointerIndex(pointerId2);
        long currentTime = motionEvent.getEventTime();
        float distance = computeDistance(motionEvent, pointerIndex1, pointerIndex2);
        float compound = 1.0F;
        long expiredTime = 0;
        int historySize = motionEvent.getHistorySize();
        // Walks history from newest to oldest and multiplies ratios of successive distances, which
        // telescopes to current distance over the oldest distance used.
        for (int p = 0; p < historySize; p++) {
            // The age check runs before each sample is read, so the first sample older than
            // duration is still included.
            if(expiredTime < duration) {
                int historyIndex = historySize - 1 - p;
                float diffX = motionEvent.getHistoricalX(pointerIndex1, historyIndex) - motionEvent.getHistoricalX(pointerIndex2, historyIndex);
                float diffY = motionEvent.getHistoricalY(pointerIndex1, historyIndex) - motionEvent.getHistoricalY(pointerIndex2, historyIndex);
                float newDistance = (float) Math.sqrt(diffX*diffX + diffY*diffY);
                expiredTime = currentTime - motionEvent.getHistoricalEventTime(historyIndex);
                compound *= distance / newDistance;
                distance = newDistance;
            } else {
                break;
            }
        }
        // Raises the ratio to 1000/duration to express it per second: growth from 100 to 110 with
        // duration 100 gives 1.1^10 ≈ 2.59. Above 1 means spreading, below 1 pinching, and 1 with
        // no history.
        float speed = (float) Math.pow(Math.pow(compound, 1.0 / duration), 1000.0);
        return speed;
    }

    public static final void getMidpoint(PointF outPoint, MotionEvent motionEvent, int pointerId1, int pointerId2) {
        int pointerIndex1 = motionEvent.findPointerIndex(pointerId1);
        int pointerIndex2 = motionEvent.findPointerIndex(pointerId2);
        // Writes into the caller's point instead of returning a new one.
        outPoint.set((motionEvent.getX(pointerIndex1) + motionEvent.getX(pointerIndex2))/2, (motionEvent.getY(pointerIndex1) + motionEvent.getY(pointerIndex2))/2);
    }

    public static final float getAngle(MotionEvent motionEvent, int pointerId1, int pointerId2, boolean inverted) {
        int pointerIndex1 = motionEvent.findPointerIndex(pointerId1);
        int pointerIndex2 = motionEvent.findPointerIndex(pointerId2);
        float diffX = motionEvent.getX(pointerIndex1)-motionEvent.getX(pointerIndex2);
        float diffY = motionEvent.getY(pointerIndex1)-motionEvent.getY(pointerIndex2);
        // atan gives -90° to 90°; adding 180° for one sign of diffY extends it to a range of -90°
        // to 270°. With diffX 0 and diffY 10, the result is 180° when not inverted and 0° when
        // inverted.
        double angle = Math.atan(diffX/diffY);
        if ((diffY < 0 && inverted) || (diffY > 0 && !inverted)) {
            angle += Math.PI;
        }
        angle = Math.toDegrees(angle);

        return (float)angle;
    }

    public static final boolean isAbove(PointF point1, PointF point2) {
        // Screen y grows downward, so a smaller y is higher.
        return point1.y < point2.y;
    }
}
