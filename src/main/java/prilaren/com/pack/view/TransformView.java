/*
 * Compares each move with the one before it and passes the difference to one ChangeCallback. The
 * point tracked is the single finger or the midpoint of pointers 0 and 1. With two fingers the
 * step also carries a distance ratio and, if canRotate is set, an angle change. Any finger going
 * down or up sets resetReference, so the next move records new values without sending a step.
 */
package prilaren.com.pack.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch layer that turns gestures into transform steps. One finger moves (a step with only a
 * translation, transformOnce true); two fingers move, pinch and, if rotation is on, turn around
 * their midpoint. Every step is relative to the last one. Lifting the last finger finishes.
 */
public class TransformView extends View {

    private ChangeCallback changeCallback;
    /**
     * Off by default. While it is off, two-finger steps report rotation 0 but still move and
     * scale.
     */
    private boolean canRotate;

    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;
    /**
     * Set when the finger count changes, so the next move takes new reference values.
     */
    private boolean resetReference;

    public TransformView(Context context) {
        this(context, null);
    }

    public TransformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    public void setChangeCallback(ChangeCallback changeCallback) {
        this.changeCallback = changeCallback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The first finger down counts too, so the first move of each touch only records
                // values and sends no step.
                resetReference = true;
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL both finish, so a cancelled touch is reported the same way as a
                // completed one, even when no step was sent.
                if (changeCallback != null) {
                    changeCallback.onTransformFinished();
                }
                break;
        }
        return true;
    }

    private void onMove(MotionEvent event) {
        // A third finger is ignored; only pointers 0 and 1 are counted.
        boolean twoFingers = event.getPointerCount() >= 2;
        float x = twoFingers ? (event.getX(0) + event.getX(1)) / 2f : event.getX();
        float y = twoFingers ? (event.getY(0) + event.getY(1)) / 2f : event.getY();
        // With one finger the distance and angle stay 0 and are stored that way. The reset on
        // every finger change keeps them from ever being compared with two-finger values.
        float distance = 0;
        float angle = 0;
        if (twoFingers) {
            float dx = event.getX(1) - event.getX(0);
            float dy = event.getY(1) - event.getY(0);
            distance = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        if (!resetReference && changeCallback != null) {
            if (twoFingers) {
                // The ratio of the new spacing to the last one: 300 px after 250 px gives 1.2. It
                // is 1 when the last distance was 0.
                float scale = lastDistance > 0 ? distance / lastDistance : 1f;
                float rotation = 0;
                if (canRotate) {
                    rotation = angle - lastAngle;
                    // Keeps the change between -180 and 180, so crossing the atan2 seam is a small
                    // turn: 175° to -175° gives +10, not -350.
                    if (rotation > 180) rotation -= 360;
                    if (rotation < -180) rotation += 360;
                }
                // The anchor is the current midpoint, in a new PointF for every step.
                changeCallback.onTransformChanged(x - lastX, y - lastY, scale, rotation, new PointF(x, y), false);
            } else {
                changeCallback.onTransformChanged(x - lastX, y - lastY, 1f, 0f, new PointF(x, y), true);
            }
        }
        resetReference = false;
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastAngle = angle;
    }

    public abstract static class ChangeCallback {
        /**
         * One step: translation in pixels, scale factor and rotation in degrees about anchor.
         * transformOnce marks a one-finger step, which only translates.
         */
        public abstract void onTransformChanged(float transX, float transY, float scale, float rotation, PointF anchor, boolean transformOnce);

        public void onTransformFinished() {
        }
    }
}
