/*
 * Turns raw MotionEvents into one-finger drag calls or two-finger gesture calls, tracked by a
 * three-value mode. For gestures it keeps the last distance, angle and midpoint of pointers 0 and
 * 1 and reports each move as a change from them. After any finger change, resetReference makes the
 * next move only record new values. Either listener may be null, and every call to a missing one
 * is skipped.
 */
package prilaren.com.pack.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent touch layer over an editing canvas. One finger is a drag (dragListener: onDown,
 * onMove, onUp). A second finger ends the drag without onUp and starts a two-finger gesture
 * (touchListener): onPointerDown for every extra finger, onGestureBegin once, then per move
 * onDistanceChanged/onScale (distance ratio to the last move), onRotate (degrees turned since the
 * last move) and onTranslate (movement of the midpoint); the last finger up gives onGestureEnd.
 * A cancelled touch gives onPointerCancel.
 */
public class TouchPointView extends View {

    /**
     * MODE_NONE between touches, MODE_DRAG from the first finger, MODE_GESTURE from the second
     * finger until the last finger lifts or the touch is cancelled.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_GESTURE = 2;

    public TouchListener touchListener;
    public TouchDragListener dragListener;

    private int mode = MODE_NONE;
    /**
     * Set when a finger leaves a gesture, so the next move takes new reference values instead of
     * jumping.
     */
    private boolean resetReference;
    private float lastDistance;
    private float lastAngle;
    private float lastMidX;
    private float lastMidY;
    /**
     * The snap value returned by the last onTranslate. It is set back to 0 when a gesture begins,
     * so the first snap of each gesture gives a tick.
     */
    private int snapState;

    public TouchPointView(Context context) {
        this(context, null);
    }

    public TouchPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch starts as a drag, so onDown fires even when a second finger follows
                // a moment later.
                mode = MODE_DRAG;
                if (dragListener != null) {
                    dragListener.onDown(new PointF(event.getX(), event.getY()));
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchListener != null) {
                    touchListener.onPointerDown();
                }
                // Only the second finger starts a gesture. A third finger gives another
                // onPointerDown but no second onGestureBegin.
                if (mode != MODE_GESTURE) {
                    mode = MODE_GESTURE;
                    snapState = 0;
                    if (touchListener != null) {
                        touchListener.onGestureBegin();
                    }
                }
                // The first move after a finger joins only takes new reference values, so it is
                // never compared with the spacing of an older pair of fingers.
                resetReference = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    if (dragListener != null) {
                        dragListener.onMove(new PointF(event.getX(), event.getY()));
                    }
                } else if (mode == MODE_GESTURE && event.getPointerCount() >= 2) {
                    onGestureMove(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger renumbers the pointers, so indices 0 and 1 may now be a
                // different pair. The next move therefore only records values.
                resetReference = true;
                break;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_DRAG) {
                    if (dragListener != null) {
                        dragListener.onUp(new PointF(event.getX(), event.getY()));
                    }
                } else if (mode == MODE_GESTURE && touchListener != null) {
                    touchListener.onGestureEnd();
                }
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel reaches only touchListener, even during a drag; dragListener gets no
                // onUp.
                if (touchListener != null) {
                    touchListener.onPointerCancel();
                }
                mode = MODE_NONE;
                break;
        }
        // Returning true claims the whole touch sequence, so the later moves and ups all arrive
        // here.
        return true;
    }

    private void onGestureMove(MotionEvent event) {
        // Only pointers 0 and 1 are measured; any further finger is ignored.
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        float distance = (float) Math.hypot(dx, dy);
        // The angle of the line from pointer 0 to pointer 1 lies between -180 and 180. Because y
        // points down, a clockwise turn on screen is positive.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float midX = (event.getX(0) + event.getX(1)) / 2f;
        float midY = (event.getY(0) + event.getY(1)) / 2f;
        if (!resetReference && touchListener != null) {
            // When onDistanceChanged returns false, the scale is the new distance divided by the
            // last one: fingers going from 200 to 220 px apart give onScale(1.1). The lastDistance
            // check prevents division by zero.
            if (!touchListener.onDistanceChanged(distance) && lastDistance > 0) {
                touchListener.onScale(distance / lastDistance);
            }
            // From 170° to -170° the raw difference is -340, which the correction turns into +20.
            float turn = angle - lastAngle;
            // Crossing the ±180° line is a small turn, not almost a full one.
            if (turn > 180) turn -= 360;
            if (turn < -180) turn += 360;
            touchListener.onRotate(turn);
            // The midpoint change is in view pixels: both fingers moving 10 px right give
            // onTranslate(10, 0).
            int snap = touchListener.onTranslate(midX - lastMidX, midY - lastMidY);
            // A tick when the listener reports that the canvas has just snapped into place.
            if (snap != 0 && snap != snapState) {
                // A tick plays only when the state changes to a non-zero value. Staying snapped or
                // leaving a snap is silent, but moving from one non-zero state to another ticks
                // again.
                performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
            }
            snapState = snap;
        }
        // New values are stored on every measured move, including the first one after a reset,
        // which reported nothing.
        resetReference = false;
        lastDistance = distance;
        lastAngle = angle;
        lastMidX = midX;
        lastMidY = midY;
    }

    /**
     * Two-finger gesture callbacks; each listener overrides the ones it needs.
     */
    public interface TouchListener {
        /**
         * Another finger touched down.
         */
        default void onPointerDown() {
        }

        /**
         * A two-finger gesture starts (right after the first onPointerDown).
         */
        default void onGestureBegin() {
        }

        /**
         * The last finger of a two-finger gesture went up.
         */
        default void onGestureEnd() {
        }

        /**
         * Called on ACTION_CANCEL in either mode.
         */
        default void onPointerCancel() {
        }

        /**
         * The finger distance in pixels; returning true takes the pinch, and onScale is skipped.
         */
        default boolean onDistanceChanged(float distance) {
            return false;
        }

        /**
         * The ratio of the finger distance to the one of the last move.
         */
        default void onScale(float scale) {
        }

        /**
         * Degrees the fingers turned since the last move; returns whether it was applied.
         */
        default boolean onRotate(float degrees) {
            return false;
        }

        /**
         * Pixels the midpoint moved since the last move. Returns the snap state after the move,
         * 0 when not snapped.
         */
        default int onTranslate(float dx, float dy) {
            return 0;
        }
    }

    /**
     * One-finger drag, in this view's coordinates. Each call gets a new point.
     */
    public interface TouchDragListener {
        void onDown(PointF point);

        void onMove(PointF point);

        void onUp(PointF point);
    }
}
