package prilaren.com.pack.activity.retouch.view;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Touches seen by RetouchView. The point is in view coordinates for one finger and null for the
 * two-finger calls.
 */
public interface MotionListener {
    void onDown(PointF point, MotionEvent event);

    void onMove(PointF point, MotionEvent event);

    void onUp(PointF point, MotionEvent event);

    void onPointerDown(PointF point, MotionEvent event);

    void onMultiMove(PointF point, MotionEvent event);

    void onPointerUp(PointF point, MotionEvent event);
}
