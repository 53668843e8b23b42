package prilaren.com.pack.view.colorPicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import prilaren.com.pack.utils.DensityUtils;

/**
 * One channel bar of the colour picker: a rounded bar filled with a colour gradient and a round
 * thumb at the current percent (0..1, left to right). Touching or dragging moves the thumb and
 * reports the percent: onStart on the touch, then onChange on it and on every move.
 */
public class ColorSeekBar extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barHeight = DensityUtils.dp(6);
    private final int thumbStroke = DensityUtils.dp(2);

    private int[] colors = {Color.BLACK, Color.WHITE};
    private float percent;
    private OnStateChangeListener listener;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(thumbStroke);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb without reporting; values outside 0..1 are clamped.
     */
    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    public float getPercent() {
        return percent;
    }

    /**
     * The colours spread evenly from left to right.
     */
    public void setGradient(int... colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * The thumb's radius; the bar runs between the thumb centres at 0 and 1.
     */
    private float thumbRadius() {
        return getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float left = r;
        float right = getWidth() - r;
        float cy = getHeight() / 2f;
        barPaint.setShader(new LinearGradient(left, 0, right, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(left, cy - barHeight / 2f, right, cy + barHeight / 2f, barHeight / 2f, barHeight / 2f, barPaint);
        float cx = left + (right - left) * percent;
        canvas.drawCircle(cx, cy, r - thumbStroke / 2f, thumbPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = thumbRadius();
        float length = getWidth() - 2 * r;
        if (length <= 0) return false;
        setPercent((event.getX() - r) / length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStart(percent);
                    listener.onChange(percent);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onChange(percent);
                }
                break;
        }
        return true;
    }

    public interface OnStateChangeListener {
        void onStart(float percent);

        void onChange(float percent);
    }
}
