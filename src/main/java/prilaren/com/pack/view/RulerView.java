/*
 * Draws gray 1 dp vertical ticks every 8 dp from the left edge. Every fifth tick, starting with
 * the first, runs the full height; the others cover only the lower half.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import prilaren.com.pack.utils.DensityUtils;

/**
 * Horizontal ruler of the crop page: a tick every 8 dp, every fifth one longer.
 */
public class RulerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int spacing = DensityUtils.dp(8);

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(DensityUtils.dp(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // x steps in whole pixels and includes a tick where x equals the width. A 240 px view with
        // 24 px spacing gets 11 ticks at 0, 24, ... 240, and the ones at 0, 120 and 240 are long.
        for (int i = 0, x = 0; x <= getWidth(); i++, x += spacing) {
            float top = i % 5 == 0 ? 0 : h / 2f;
            canvas.drawLine(x, top, x, h, paint);
        }
    }
}
