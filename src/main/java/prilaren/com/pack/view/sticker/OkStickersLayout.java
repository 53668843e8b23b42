/*
 * A FrameLayout that holds the sticker views. It offers a screen-coordinate hit test for
 * transformed views, a reorder that swaps two children's indexes, and a removal of every
 * StickerView that leaves other children in place.
 */
package prilaren.com.pack.view.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container of the StickerViews on the editing canvas. The last child is drawn on top.
 */
public class OkStickersLayout extends FrameLayout {

    public OkStickersLayout(Context context) {
        super(context);
    }

    public OkStickersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether the screen point (x, y) falls inside the view, taking its translation, rotation and
     * scale into account.
     */
    public static boolean isPointInside(View view, float x, float y) {
        int[] location = new int[2];
        if (view.getParent() instanceof View) {
            ((View) view.getParent()).getLocationOnScreen(location);
        }
        // Turns the screen point into the view's untransformed frame. It subtracts the parent's
        // screen origin (0, 0 when the parent is not a View) and the view's left and top; the
        // inverted getMatrix() then undoes translation, rotation and scale. For example, a parent
        // at (0, 100) and an unrotated view at left 50, top 20 turn the point (60, 130) into (10,
        // 10).
        float[] points = new float[]{x - location[0] - view.getLeft(), y - location[1] - view.getTop()};
        Matrix inverse = new Matrix();
        view.getMatrix().invert(inverse);
        inverse.mapPoints(points);
        return points[0] >= 0 && points[0] <= view.getWidth()
                && points[1] >= 0 && points[1] <= view.getHeight();
    }

    /**
     * Swaps the drawing order of two sticker views in this layout.
     */
    public void swapStickerViews(StickerView first, StickerView second) {
        int firstIndex = indexOfChild(first);
        int secondIndex = indexOfChild(second);
        if (firstIndex < 0 || secondIndex < 0 || firstIndex == secondIndex) {
            return;
        }
        int low = Math.min(firstIndex, secondIndex);
        int high = Math.max(firstIndex, secondIndex);
        View lowView = getChildAt(low);
        View highView = getChildAt(high);
        // The higher index is removed first so the lower one still points at the same child.
        // Adding at low first then makes high a valid index again, and the children in between
        // keep their places.
        removeViewAt(high);
        removeViewAt(low);
        addView(highView, low);
        addView(lowView, high);
    }

    public void removeAllStickers() {
        // Walks backwards so that a removal never shifts a child that is still to be checked.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof StickerView) {
                removeViewAt(i);
            }
        }
    }
}
