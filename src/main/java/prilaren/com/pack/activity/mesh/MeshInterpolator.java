/*
 * Warps a unit square through a grid of control points by running a one-dimensional Catmull-Rom
 * spline twice, separately for x and for y. getPoint splines each row's points across u, then
 * splines the resulting column of row values along v. The grid needs at least two columns and two
 * rows, because interpolate reads knots[1] and knots[last - 1].
 */
package prilaren.com.pack.activity.mesh;

import android.graphics.PointF;

/**
 * Maps (u, v) in [0, 1] × [0, 1] onto the smooth surface through a grid of control points.
 */
public class MeshInterpolator {

    /**
     * controlPoints is indexed [x][y], as in MeshWarpView. Each row of control points is
     * interpolated at u, then those row points at v. The surface passes through every control
     * point, and an even, undragged grid maps (u, v) to (u × width, v × height).
     */
    public static PointF getPoint(PointF[][] controlPoints, float u, float v) {
        int cols = controlPoints.length;
        int rows = controlPoints[0].length;
        // xs and ys are reused for every row, while rowXs and rowYs collect one splined value per
        // row for the final pass along v.
        float[] xs = new float[cols];
        float[] ys = new float[cols];
        float[] rowXs = new float[rows];
        float[] rowYs = new float[rows];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                xs[col] = controlPoints[col][row].x;
                ys[col] = controlPoints[col][row].y;
            }
            rowXs[row] = interpolate(xs, u);
            rowYs[row] = interpolate(ys, u);
        }
        return new PointF(interpolate(rowXs, v), interpolate(rowYs, v));
    }

    /**
     * Catmull-Rom spline through at least two knots, with t from 0 at the first knot to 1 at the
     * last. A missing outer neighbour is extended in a straight line (2·P0 − P1), so evenly spaced
     * knots give evenly spaced values.
     */
    private static float interpolate(float[] knots, float t) {
        int last = knots.length - 1;
        // f is the position in knot steps. With 4 knots and t = 0.5, f = 1.5, so i = 1 and s =
        // 0.5, halfway between knots[1] and knots[2].
        float f = t * last;
        // t = 1 falls at the far end of the last segment.
        int i = Math.min((int) f, last - 1);
        float s = f - i;
        // For knots 0 and 10 at the start, p0 becomes -10, continuing the same step of 10 outward.
        float p0 = i > 0 ? knots[i - 1] : 2 * knots[0] - knots[1];
        float p1 = knots[i];
        float p2 = knots[i + 1];
        float p3 = i + 2 <= last ? knots[i + 2] : 2 * knots[last] - knots[last - 1];
        // At s = 0 this gives p1 and at s = 1 it gives p2, so each segment meets both of its knots
        // exactly.
        return 0.5f * (2 * p1
                + (p2 - p0) * s
                + (2 * p0 - 5 * p1 + 4 * p2 - p3) * s * s
                + (3 * p1 - p0 - 3 * p2 + p3) * s * s * s);
    }
}
