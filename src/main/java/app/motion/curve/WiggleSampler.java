/*
 * Precomputes a one-dimensional waveform at 60 samples per 1E6 units of duration. It places random
 * peaks within ±amplitude at evenly spaced indices and joins them with straight lines. sample
 * wraps time into the duration. valueAt then adds the waveform value at that point to every
 * offset, so all dimensions move together.
 */
package app.motion.curve;

import android.util.Log;

import java.util.Arrays;

/**
 * 间歇式抖动
 */
public class WiggleSampler implements MotionSampler {
    private float amplitude;
    private int frequency;
    private float[] offsets;
    private float[] waveform;
    private long duration;

    /**
     * 间歇式抖动
     *
     * @param frequency 频次，上限60
     * @param amplitude 幅度
     * @param offsets   常量偏移
     */
    public WiggleSampler(int frequency, float amplitude, float[] offsets, long duration) {
        // 上限60
        this.frequency = Math.min(60, frequency);
        this.amplitude = amplitude;
        this.offsets = offsets;
        // 时长
        this.duration = duration;

        // 随机一次性生成，不随时间变化
        int frames = (int) (duration / 1E6 * 60);
        waveform = new float[frames];

        // 初始值均为 1 + 幅度，高于任何波峰
        for (int i = 0; i < waveform.length; i++) {
            // The value 1 + amplitude marks an entry as unfilled, since every peak lies below
            // amplitude; the fill loop overwrites only entries still above amplitude.
            waveform[i] = 1.0f + amplitude;
        }
        // 按频率添加随机波峰
        // 第一项是0，结束在len - 1处
        for (int i = 0, last = 0, next; i <= frequency; i++, last = next) {
            // Example: 120 samples with frequency 4 place peaks at 0, 30, 60 and 90, and at 119,
            // which is clamped from 120.
            next = Math.min(waveform.length - 1, (int) ((float) waveform.length / frequency * i));
            // 波峰取值 [-amplitude, amplitude)
            waveform[next] = (float) (2 * amplitude * Math.random() - amplitude);

            // 向后填充，和上一个波峰间的点连接，last首次为索引0处
            for (int j = next - 1; j > last; j--) {
                if (waveform[j] > amplitude)
                    waveform[j] = waveform[last] + (waveform[next] - waveform[last]) * (j - last) / (next - last);
            }
        }

        // The whole waveform is written to the error log every time a sampler is constructed.
        Log.e("Wiggle", "Wiggle: test : " + Arrays.toString(waveform));
    }

    @Override
    public float[] sample(long time) {
        // 当前在时间轴上的百分比
        float percent = (float) (time % duration) / duration;
        // 从波形图中取值
        return valueAt(percent);
    }

    public float[] valueAt(float percent) {
        // 当前索引
        int i = (int) (waveform.length * percent);

        float[] value = new float[this.offsets.length];
        for (int dim = 0; dim < this.offsets.length; dim++) {
            value[dim] = this.offsets[dim] + this.waveform[i];
        }

        return value;
    }
}
