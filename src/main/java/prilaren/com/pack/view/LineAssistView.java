/*
 * View with no drawing of its own that holds the AlignTarget type: a rectangle plus a rotation in
 * degrees, both public and open to change.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay over the editing canvas that shows the assist lines while a sticker snaps to the
 * centre of its align target.
 */
public class LineAssistView extends View {

    public LineAssistView(Context context) {
        super(context);
    }

    public LineAssistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The area a sticker aligns to, in the sticker layout's coordinates, turned by rotation
     * degrees about its centre.
     */
    public static class AlignTarget {
        /**
         * The rectangle is stored exactly as passed in, not copied, so if the caller later changes
         * that object the target changes with it.
         */
        public RectF area;
        public float rotation;

        public AlignTarget() {
        }

        public AlignTarget(RectF area, float rotation) {
            this.area = area;
            this.rotation = rotation;
        }
    }
}
