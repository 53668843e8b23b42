package prilaren.com.pack.activity.mesh;

import android.graphics.Path;

/**
 * Cubic Bezier Curve Spline
 */
public class SplineCurve {

    private final int knotCount;
    private final float[] xs;               // knot points
    private final float[] ys;
    private final float[] ctrl1X;           // Bezier Control Points
    private final float[] ctrl1Y;
    private final float[] ctrl2X;
    private final float[] ctrl2Y;

    /**
     * setKnot clears this, so the next buildPath re-solves.
     */
    private boolean solved;                  // need computing if solved = false
    private TridiagonalSolver solver;        // null if knot.length == 2

    /**
     * n knots give n − 1 segments. For example, 4 knots give 3 control pairs.
     */
    public SplineCurve(int count) {
        if (count <= 1) throw new IllegalArgumentException("At least two knot points required");
        this.knotCount = count;
        this.xs = new float[count];
        this.ys = new float[count];
        this.ctrl1X = new float[count - 1];
        this.ctrl1Y = new float[count - 1];
        this.ctrl2X = new float[count - 1];
        this.ctrl2Y = new float[count - 1];
    }

    /**
     * Apply the correct math method to quickly solve control points
     * based on Knot Counts
     * <p>
     * Knots : P0 P1 P2 P3 ... Pn - 1
     * Control Pairs: (C10, C20) ~ (C1n - 1, C2n - 1)
     */
    private void solveControlPoints() {
        if (!solved) {
            @SuppressWarnings("all") final int segments = knotCount - 1;
            if (segments == 1) {
                // With one segment the controls sit on the endpoints, which gives a straight line.
                ctrl1X[0] = xs[0];
                ctrl1Y[0] = ys[0];
                ctrl2X[0] = xs[1];
                ctrl2Y[0] = ys[1];
            } else {
                if (solver == null) {
                    // Created once with a fixed size and reused for later solves.
                    solver = new TridiagonalSolver(segments);
                }

                // x and y are solved separately. Each call overwrites the solver's scratch arrays.
                solver.solve(xs, ctrl1X, ctrl2X);

                solver.solve(ys, ctrl1Y, ctrl2Y);
            }
            solved = true;
        }
    }


    /**
     * Unset knots stay at 0.
     */
    public void buildPath(Path outPath) {
        solveControlPoints();
        outPath.reset();
        outPath.moveTo(xs[0], ys[0]);
        final int segments = knotCount - 1;
        if (segments == 1) {
            outPath.lineTo(xs[1], ys[1]);
        } else {
            for (int i = 0; i < segments; i++) {
                int ti = i + 1;
                outPath.cubicTo(ctrl1X[i], ctrl1Y[i], ctrl2X[i], ctrl2Y[i], xs[ti], ys[ti]);
            }
        }
    }


    public void setKnot(int index, float x, float y) {
        xs[index] = x;
        ys[index] = y;
        solved = false;
    }

    /**
     * Forward elimination then back substitution without pivoting. Every row is strictly
     * diagonally dominant, so no pivot is zero. For knots 0, 1, 2: C1 = 0.333, 1.333 and C2 =
     * 0.667, 1.667.
     */
    private static class TridiagonalSolver {
        private final int size;
        private final float[] lower, diagonal, upper, rhs;

        TridiagonalSolver(int size) {
            this.size = size;
            this.lower = new float[size];
            this.diagonal = new float[size];
            this.upper = new float[size];
            this.rhs = new float[size];
        }

        /**
         * Solve TDM matrix to Dot control group's control points
         *
         * @param knots Given knot points P(n) group
         * @param ctl1  Output C1 points
         * @param ctl2  Output C2 points
         */
        void solve(final float[] knots, final float[] ctl1, final float[] ctl2) {
            final int lastIndex = size - 1;
            final float[] a = lower;
            final float[] b = diagonal;
            final float[] c = upper;
            final float[] d = rhs;

            // Initial boundary conditions
            a[0] = 0.0f;
            // Row 0: 2·C1[0] + C1[1] = P0 + 2·P1.
            b[0] = 2.0f;
            c[0] = 1.0f;
            d[0] = knots[0] + 2.0f * knots[1];

            // Fill the matrix in ranges (1, N - 2)
            for (int i = 1; i < lastIndex; i++) {
                // Row i: C1[i−1] + 4·C1[i] + C1[i+1] = 4·P[i] + 2·P[i+1].
                a[i] = 1.0f;
                b[i] = 4.0f;
                c[i] = 1.0f;
                d[i] = 4.0f * knots[i] + 2.0f * knots[i + 1];
            }
            a[lastIndex] = 2.0f;
            b[lastIndex] = 7.0f;
            c[lastIndex] = 0.0f;
            // knots must hold size + 1 values.
            d[lastIndex] = 8.0f * knots[lastIndex] + knots[size];

            // Make it to a triangle matrix
            for (int i = 1; i < size; i++) {
                float m = a[i] / b[i - 1];
                b[i] -= m * c[i - 1];
                d[i] -= m * d[i - 1];
            }

            // Solve the matrix to obtain the C1 array
            ctl1[lastIndex] = d[lastIndex] / b[lastIndex];
            for (int i = size - 2; i >= 0; i--) {
                ctl1[i] = (d[i] - c[i] * ctl1[i + 1]) / b[i];
            }

            // Get C2 from C1
            for (int i = 0; i < lastIndex; i++) {
                // Mirroring C1 about each inner knot keeps the tangent continuous.
                ctl2[i] = 2.0f * knots[i + 1] - ctl1[i + 1];
            }
            // The final C2 is the midpoint of the last knot and the last C1.
            ctl2[lastIndex] = 0.5f * (knots[size] + ctl1[lastIndex]);
        }
    }
}
