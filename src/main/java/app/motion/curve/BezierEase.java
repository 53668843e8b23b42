/*
 * Builds a cubic Bézier easing curve. Its ends are fixed at (0,0) and (1,1), or at (0,1) and (1,0)
 * when easeOut is set, and the caller supplies the two inner control points. setPoints fills
 * controlPoints and samples the curve into the parallel xSamples and ySamples tables. interpolate
 * binary-searches xSamples for the ratio and returns a y taken from the neighbouring samples.
 * Until a valid set of points has been sampled, the input ratio is returned unchanged.
 */
package app.motion.curve;

import android.annotation.SuppressLint;
import android.graphics.PointF;

/**
 * 贝塞尔插值器
 */
public class BezierEase {
    private float[] xSamples = null;
    private float[] ySamples = null;
    private float[] controlPoints = null;
    private int sampleCount = 1000; //插值采样数目
    private boolean easeOut = false;//是否为出端曲线，否则为入端曲线

    public BezierEase(float[] points, boolean easeOut) {
        this.easeOut = easeOut;
        setPoints(points);
    }

    /**
     * 二分法查找包含 x 的片段（xSamples为单调递增）
     * @return new int[]{lo, hi}
     */
    private int[] findSegment(float x) {
        //[0,size)
        int lo = 0;
        // Returns neighbouring indices with xSamples[lo] <= x < xSamples[hi]. Both are equal on an
        // exact hit. hi equals xSamples.length when x is past the last sample, so callers clamp
        // it.
        int hi = xSamples.length;

        // Example: with 1000 samples the search starts at lo=0, hi=1000 and mid=500, and halves
        // the range on each pass, so it takes about ten passes. An x below xSamples[0] leaves lo
        // at 0 and ends with hi=1.
        while (hi - lo > 1) {
            //[lo,hi)
            int mid = (lo + hi) / 2;
            float midX = xSamples[mid];
            if (x < midX) { // [lo,mid)
                hi = mid;
            } else if (x > midX) { // (mid,hi)
                lo = mid;
            } else {
                lo = hi = mid;
                break;
            }
        }

        return new int[]{lo, hi};
    }

    /**
     * 贝塞尔公式，参数 t ∈ [0, 1]
     */
    private PointF bezierPoint(float t) {
        // All eight coordinates (four points) are needed; otherwise this returns null, and
        // sampleCurve then reports failure.
        if (controlPoints == null || controlPoints.length < 2 * (3 + 1)) {
            return null;
        }

        return new PointF(
                bezierX(t, controlPoints[0], controlPoints[2], controlPoints[4], controlPoints[6]),
                bezierY(t, controlPoints[1], controlPoints[3], controlPoints[5], controlPoints[7])
        );
    }

    private float bezierX(float t, float x0, float x1, float x2, float x3) {
        float oneSubT = 1 - t;
        // Example with x0=0, x1=0.25, x2=0.25, x3=1 at t=0.5: 0.125·0 + 0.375·0.25 + 0.375·0.25 +
        // 0.125·1 = 0.3125. At t=0 the result is x0, and at t=1 it is x3.
        return (float) (x0 * Math.pow(oneSubT, 3)
                + 3 * x1 * Math.pow(oneSubT, 2) * t
                + 3 * x2 * oneSubT * Math.pow(t, 2)
                + x3 * Math.pow(t, 3));
    }

    private float bezierY(float t, float y0, float y1, float y2, float y3) {
        float oneSubT = 1 - t;
        return (float) (y0 * Math.pow(oneSubT, 3)
                + 3 * y1 * Math.pow(oneSubT, 2) * t
                + 3 * y2 * oneSubT * Math.pow(t, 2)
                + y3 * Math.pow(t, 3));
    }

    /**
     * 获取曲线参数的缓存key
     */
    @SuppressLint("DefaultLocale")
    public static String toCacheKey(float[] points) {
        if (points == null || points.length < 4) {
            return null;
        }

        // Only the first four values are used, rounded to two decimals each: {0.25, 0.1, 0.25, 1}
        // gives 0.25-0.10-0.25-1.00. Inputs that are equal after rounding share a key.
        return String.format("%.2f-%.2f-%.2f-%.2f",
                points[0],
                points[1],
                points[2],
                points[3]);
    }

    /**
     * 三次贝塞尔曲线控制点参数设置
     */
    private void setControlPoints(float[] points) {
        if (points.length < 4) {
            return;
        }

        controlPoints = new float[8];
        // The caller's first point goes to indices 2–3 and the second to 4–5; indices 0–1 and 6–7
        // hold the fixed ends set below.
        System.arraycopy(points, 0, controlPoints, 2, points.length);

        if (easeOut) {
            controlPoints[0] = 0;
            controlPoints[1] = 1;
            //数组长度 - 2
            controlPoints[controlPoints.length - 2] = 1;
            //数组长度 - 1
            controlPoints[controlPoints.length - 1] = 0;
        } else {
            controlPoints[0] = 0;
            controlPoints[1] = 0;
            controlPoints[controlPoints.length - 2] = 1;
            controlPoints[controlPoints.length - 1] = 1;
        }
    }

    private void allocateSamples() {
        if (xSamples == null || xSamples.length != sampleCount) {
            xSamples = new float[sampleCount];
        }

        if (ySamples == null || ySamples.length != sampleCount) {
            ySamples = new float[sampleCount];
        }
    }

    private boolean sampleCurve() {
        //计算 0.0~1.0 的曲线点
        for (int i = 0; i < sampleCount; i++) {
            // t runs from 0 to (sampleCount-1)/sampleCount, so with 1000 samples the last one is
            // taken at t=0.999, not at exactly 1.
            PointF bezierPos = bezierPoint((float) i / sampleCount);
            if (bezierPos == null) {
                return false;
            }
            xSamples[i] = bezierPos.x;
            ySamples[i] = bezierPos.y;
        }

        return true;
    }

    /**
     * 根据x轴比例值插值y轴比例值
     *
     * @param ratio 时间比例或进度比例
     */
    public float interpolate(float ratio) {
        if (ySamples == null) {
            return ratio;
        }

        if (ratio == 0) {
            return ySamples[0];
        } else if (ratio == 1) {
            return ySamples[ySamples.length - 1];
        }

        int[] pair = findSegment(ratio);
        float left = ySamples[Math.min(pair[0], ySamples.length - 1)];
        float right = ySamples[Math.min(pair[1], ySamples.length - 1)];
        // Returns the plain midpoint of the two neighbouring samples, not weighted by where ratio
        // falls between them. On an exact hit both indices are equal, so the sample itself is
        // returned.
        return (left + right) / 2;
    }

    public boolean setPoints(float[] points) {
        if (points == null || points.length < 4) {
            return false;
        }

        allocateSamples();

        setControlPoints(points);
        return sampleCurve();
    }
}
