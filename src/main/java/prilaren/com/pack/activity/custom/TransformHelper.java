/*
 * Drives a view's pan and zoom through its own translation and scale properties, which the getters
 * read back, so the view holds that state. translate adds finger movement to offsetX and offsetY
 * and shows it snapped to zero near the centre; scale multiplies the zoom; endGesture resyncs the
 * offsets and springs back below 1. follow copies the transform onto an overlay.
 */
package prilaren.com.pack.activity.custom;

import android.graphics.PointF;
import android.util.Pair;
import android.view.View;

import prilaren.com.pack.utils.DensityUtils;

/**
 * Pans and zooms the editor's preview with two fingers. Near the middle the preview snaps back
 * to it; a gesture that ends zoomed out below 1 springs back to the whole, unmoved preview.
 */
public class TransformHelper {
    public static final int SNAP_X = 1;
    public static final int SNAP_Y = 2;
    /**
     * Only an upper bound: scale may go below 1 during a gesture, and endGesture springs that
     * back.
     */
    private static final float MAX_SCALE = 5f;

    private final View view;
    private final float snapDistance = DensityUtils.dp(8);
    // The offset the fingers asked for; the view shows it unless it is snapped to the middle.
    private float offsetX;
    private float offsetY;

    public TransformHelper(View view) {
        this.view = view;
    }

    /**
     * Moves the preview; returns its new translation and which axes are snapped to the middle.
     */
    public Pair<PointF, Integer> translate(float dx, float dy) {
        // The offsets accumulate unsnapped: with a 16 px snap distance, offsetX 10 shows 0 and
        // sets SNAP_X, and another 10 makes it 20, shown as 20.
        offsetX += dx;
        offsetY += dy;
        int snap = 0;
        float x = offsetX;
        float y = offsetY;
        if (Math.abs(x) < snapDistance) {
            x = 0;
            snap |= SNAP_X;
        }
        if (Math.abs(y) < snapDistance) {
            y = 0;
            // Both axes snapped gives 3, SNAP_X | SNAP_Y.
            snap |= SNAP_Y;
        }
        view.setTranslationX(x);
        view.setTranslationY(y);
        return new Pair<>(new PointF(x, y), snap);
    }

    /**
     * Multiplies the zoom, up to MAX_SCALE; returns the new zoom, or -1 when it did not change.
     */
    public float scale(float factor) {
        // Exact float compare: at 4 a factor of 1.5 gives 6, capped to 5; at 5 any further zoom-in
        // returns -1.
        float next = Math.min(getScale() * factor, MAX_SCALE);
        if (next == getScale()) {
            return -1f;
        }
        setScale(next);
        return next;
    }

    /**
     * Ends a gesture. Returns the new translation and zoom when the preview springs back, else
     * null and -1.
     */
    public Pair<PointF, Float> endGesture() {
        // The offsets restart from what is shown, so a snapped axis starts the next gesture at 0.
        offsetX = view.getTranslationX();
        offsetY = view.getTranslationY();
        if (getScale() >= 1f) {
            return new Pair<>(null, -1f);
        }
        setScale(1f);
        setTranslate(0f, 0f);
        return new Pair<>(new PointF(0f, 0f), 1f);
    }

    /**
     * Gives a view over the preview, placed at (left, top) in it, the preview's pan and zoom, so
     * that it lies over the part of the preview that it covers.
     */
    public void follow(View overlay, float left, float top) {
        // The overlay sits at (left, top) inside the preview, so the shared pivot shifts by that
        // much: a preview pivot of 500 with left 200 is 300 for the overlay.
        overlay.setPivotX(view.getPivotX() - left);
        overlay.setPivotY(view.getPivotY() - top);
        overlay.setScaleX(getScale());
        overlay.setScaleY(getScale());
        overlay.setTranslationX(getTranslateX());
        overlay.setTranslationY(getTranslateY());
    }

    public float getTranslateX() {
        return view.getTranslationX();
    }

    public float getTranslateY() {
        return view.getTranslationY();
    }

    public float getScale() {
        return view.getScaleX();
    }

    public void setScale(float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public void setTranslate(float x, float y) {
        offsetX = x;
        offsetY = y;
        view.setTranslationX(x);
        view.setTranslationY(y);
    }
}
