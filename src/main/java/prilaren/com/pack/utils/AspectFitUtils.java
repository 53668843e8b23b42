/*
 * Small geometry helpers: linear range mapping, tangent angles, and fitting or filling a box with
 * an aspect ratio. The fit and fill results are FitRects offset from the box's top-left corner.
 * fitInside reduces to fit by turning the inner box into its ratio.
 */
package prilaren.com.pack.utils;

/**
 * Range and angle helpers for the editing views, and fitting of an aspect ratio into a box.
 */
public class AspectFitUtils {

    /**
     * A rectangle inside a box, its position relative to the box's top-left corner.
     */
    public static class FitRect {
        public float x;
        public float y;
        public float width;
        public float height;

        public FitRect() {
        }

        public FitRect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Rounds half up, so a width of 49.5 gives 50.
         */
        public int wInt() {
            return Math.round(width);
        }

        public int hInt() {
            return Math.round(height);
        }
    }

    /**
     * Maps a progress from 0 to 100 linearly onto min..max.
     */
    public static float mapRange(float progress, float min, float max) {
        // Nothing clamps progress, so values outside 0..100 extrapolate. For example, progress 25
        // with min 10 and max 50 gives 10 + 40 * 25 / 100 = 20.
        return min + (max - min) * progress / 100f;
    }

    /**
     * The direction of a tangent (x, y) in degrees.
     */
    public static double getAngle(float[] tan) {
        // atan2 gives -180..180 degrees; a tangent (0, 1) gives 90 and (-1, 0) gives 180.
        return Math.toDegrees(Math.atan2(tan[1], tan[0]));
    }

    /**
     * The largest rectangle of aspect ratio (width / height) inside a w x h box, centred in it. For
     * example, ratio 2 in a 100 x 100 box gives 100 x 50 at (0, 25).
     */
    public static FitRect fit(float w, float h, float ratio) {
        float width = w;
        float height = w / ratio;
        // Tries full width first; if that shape is too tall, it uses full height instead. For
        // example, ratio 0.5 in 100 x 100 would be 200 high, so the result is 50 x 100 at (25, 0).
        if (height > h) {
            height = h;
            width = h * ratio;
        }
        return new FitRect((w - width) / 2f, (h - height) / 2f, width, height);
    }

    /**
     * The largest rectangle of a w x h box's shape inside a boxW x boxH box, centred in it. For
     * example, 200 x 100 inside 100 x 100 gives 100 x 50 at (0, 25).
     */
    public static FitRect fitInside(float boxW, float boxH, float w, float h) {
        return fit(boxW, boxH, w / h);
    }

    /**
     * The smallest rectangle of aspect ratio (width / height) that covers a w x h box, centred on
     * it. For example, ratio 2 on a 100 x 100 box gives 200 x 100 at (-50, 0).
     */
    public static FitRect fill(float w, float h, float ratio) {
        float width = w;
        float height = w / ratio;
        // The opposite test of fit: the shape grows until it covers the box, so x or y comes out
        // negative where it overflows.
        if (height < h) {
            height = h;
            width = h * ratio;
        }
        return new FitRect((w - width) / 2f, (h - height) / 2f, width, height);
    }
}
