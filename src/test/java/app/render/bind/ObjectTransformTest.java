/*
 * Checks ObjectTransform's model matrix on one point after anchor, position, scale and a Z
 * rotation are set in surface pixels.
 */
package app.render.bind;

import static org.junit.Assert.assertArrayEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectTransformTest {

    @Test
    public void aPointIsScaledShiftedByTheAnchorRotatedThenMovedEveryUpdateAlike() {
        ObjectTransform transform = new ObjectTransform();
        // On a 200 x 100 surface: anchor (10, 0, 0) and position (5, 7, 0) from the centre, y up.
        transform.setAnchor(new float[]{110, 50, 0}, 200, 100);
        transform.setPosition(new float[]{105, 43, 0}, 200, 100);
        transform.setScale(new float[]{2, 2, 1});
        transform.setRotZ(90);

        float[] moved = new float[4];
        // There are two passes because a second updateMatrix call with no new settings must
        // rebuild the same matrix instead of adding the transform again.
        for (int update = 0; update < 2; update++) {
            transform.updateMatrix();
            // The point has w = 1, so the matrix's translation applies to it.
            Matrix.multiplyMV(moved, 0, transform.getModelMatrix(), 0, new float[]{1, 0, 0, 1}, 0);
            // (1,0) scaled (2,0), less the anchor (-8,0), turned a quarter (0,-8), moved (5,-1)
            assertArrayEquals(new float[]{5, -1, 0, 1}, moved, 1e-4f);
        }
    }
}
