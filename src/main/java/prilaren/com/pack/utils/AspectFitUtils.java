package prilaren.com.pack.utils;

/**
 * Range and angle helpers for the editing views.
 */
public class AspectFitUtils {

    /**
     * Maps a progress from 0 to 100 linearly onto min..max.
     */
    public static float mapRange(float progress, float min, float max) {
        return min + (max - min) * progress / 100f;
    }

    /**
     * The direction of a tangent (x, y) in degrees.
     */
    public static double getAngle(float[] tan) {
        return Math.toDegrees(Math.atan2(tan[1], tan[0]));
    }
}
