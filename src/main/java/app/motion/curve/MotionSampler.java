/*
 * Maps a time value to a float array; RandomNoiseSampler and WiggleSampler implement it.
 */
package app.motion.curve;

public interface MotionSampler {
    float[] sample(long time);
}
