/*
 * Draws a filled circle of the inherited color and adds a maskColor ring only when isNearWhite
 * says so.
 */
package prilaren.com.pack.view.colorView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import prilaren.com.pack.utils.DensityUtils;

/**
 * Round swatch of one color, as large as the view allows. A near-white color gets a grey
 * (maskColor) outline so it stays visible on a white panel.
 */
public class CircleColorView extends AbstractColorView {
    private Paint paint;
    private int strokeWidth;

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        // One paint serves both the fill and the ring, so onDraw sets its style and colour before
        // each circle.
        strokeWidth = DensityUtils.dp(1);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is taken off so the ring, which is centred on the radius, stays inside
        // the smaller side. For example, a 40 x 30 view with a 2 px stroke gets radius 15 - 1 =
        // 14.
        float radius = Math.min(cx, cy) - strokeWidth / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);
        if (isNearWhite(color)) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(maskColor);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
