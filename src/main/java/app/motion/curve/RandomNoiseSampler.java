/*
 * Precomputes a table of random values, one row for each 1/60 of every 1E6 units of duration. Each
 * value is uniform within its dimension's range from min up to max. sample wraps time into the
 * duration and returns the matching row.
 */
package app.motion.curve;

/**
 * 随机噪声
 */
public class RandomNoiseSampler implements MotionSampler {
    private int dimensions;
    private float[] maxValues;
    private float[] minValues;
    private float[][] table;
    private long duration;

    public RandomNoiseSampler(float[] min, float[] max, long duration) {
        this.dimensions = Math.min(min.length, max.length);
        // 上下限
        this.minValues = min;
        this.maxValues = max;
        // 时长
        this.duration = duration;

        // 60Hz采样值
        int frames = (int) (duration / 1E6 * 60);
        // 乱值
        table = new float[frames][];
        // The row count is duration / 1E6 × 60, so a duration of 2,000,000 gives 120 rows, each
        // holding one value per dimension.
        for (int frame = 0; frame < frames; frame++) {
            table[frame] = new float[dimensions];
            for (int dim = 0; dim < dimensions; dim++) {
                table[frame][dim] = (float) (min[dim] + Math.random() * (max[dim] - min[dim]));
            }
        }
    }

    @Override
    public float[] sample(long time) {
        // 当前在时间轴上的百分比
        float percent = (float) (time % duration) / duration;
        // 从乱值中取值
        return lookup(percent);
    }

    public float[] lookup(float pct) {
        // Returns the stored row itself, so a caller that writes into it changes later samples.
        return table[(int) (table.length * pct)];
    }
}
