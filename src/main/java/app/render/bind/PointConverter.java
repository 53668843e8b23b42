/*
 * Converts a point against a global size; implemented by both controllers.
 */
package app.render.bind;

public interface PointConverter {
    void convert(float[] vec3, int[] globalSize);
}
