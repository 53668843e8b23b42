/*
 * Recentres a point in place from a top-left origin, flipping Y and Z.
 */
package app.render.bind;

public final class ScreenCoordinateUtils {
    public static void convert(PointConverter converter, float[] point, int[] globalSize) {
        // ! 客户端原点处于左上角，和OpenGL中心原点不同，这里做转换
        point[0] = (point[0] - globalSize[0] / 2.0f) * 1.0f;
        point[1] = (point[1] - globalSize[1] / 2.0f) * -1.0f;
        point[2] *= -1.0f;
    }
}
