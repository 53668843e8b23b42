/*
 * Pairs a touch position with the brush width and mode read at that moment, so later brush changes
 * do not alter points already made.
 */
package prilaren.com.pack.activity.retouch.view;

import android.graphics.PointF;

/**
 * One touch point of a retouch stroke, with the brush width and edit type in force when it was made.
 */
public class StrokePoint {
    public final PointF point;
    public final float width;
    /**
     * 1 restores from the source ("sharpen"); anything else inpaints.
     */
    public final int type;

    public StrokePoint(PointF point, float width, int type) {
        this.point = point;
        this.width = width;
        this.type = type;
    }
}
