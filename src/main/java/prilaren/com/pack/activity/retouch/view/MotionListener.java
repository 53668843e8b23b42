/*
 * Splits a touch sequence into one-finger down, move and up calls and two-finger pointer-down,
 * move and pointer-up calls, each also handed the raw MotionEvent for what the point lacks.
 */
package prilaren.com.pack.activity.retouch.view;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Touches seen by RetouchView. The point is in view coordinates for one finger and null for the
 * two-finger calls. Each call does nothing unless overridden.
 */
public interface MotionListener {
    default void onDown(PointF point, MotionEvent event) {
    }

    default void onMove(PointF point, MotionEvent event) {
    }

    default void onUp(PointF point, MotionEvent event) {
    }

    default void onPointerDown(PointF point, MotionEvent event) {
    }

    default void onMultiMove(PointF point, MotionEvent event) {
    }

    default void onPointerUp(PointF point, MotionEvent event) {
    }
}
