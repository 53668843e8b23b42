/*
 * Draws a solid background and, on top of it, one centered circle whose fill is blurred inward
 * from its edge, inside a view clipped to a rounded rectangle. The view's size comes only from the
 * width and height passed to the three-argument constructor, and onMeasure reports them whatever
 * the parent offers. The fluent setters change color, blur level, inner radius and alpha, and
 * onDraw reads them on each pass. A Painter, when present, replaces the default circle drawing
 * with its own drawing on the same paint.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import prilaren.com.pack.utils.AspectFitUtils;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.PanelAnimUtils;

public class BlurCircleView extends View {

    public interface Painter {
        void draw(Canvas c, Paint p);
    }

    private Painter painter;

    private int color;
    private int backgroundColor;
    private int blurLevel;
    private int innerRadius;
    private int drawAlpha = 255;
    private Paint paint;
    private int width;
    private int height;

    private int outlineRadius;

    public BlurCircleView(Context context, int width, int height) {
        this(context, null);
        this.width = width;
        this.height = height;
    }

    public BlurCircleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Runs inside the two-argument constructor, before the three-argument constructor stores width
     * and height, so innerRadius starts at the floor of 1 and is sized afterwards through
     * setInnerRadius. The outline provider reads width and height only when the outline is
     * queried, so it sees the stored size.
     */
    private void initPaint() {
        color = 0xFF5CD3B6;
        backgroundColor = Color.WHITE;
        outlineRadius = DensityUtils.dp(5);
        innerRadius = Math.max(Math.min(width, height) / 2, 1);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, width, height, outlineRadius);
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void refresh() {
        PanelAnimUtils.animateView(this);
    }

    public BlurCircleView setDrawAlpha(int alpha) {
        drawAlpha = alpha;
        return this;
    }

    public int getColor() {
        return color;
    }

    public int getInRadius() {
        return innerRadius;
    }

    public int getViewH() {
        return height;
    }

    public int getViewW() {
        return width;
    }

    /**
     * The paint is updated here as well as the field, because onDraw never resets the paint color.
     */
    public BlurCircleView setColor(int color) {
        this.color = color;
        paint.setColor(color);
        return this;
    }

    public BlurCircleView setBlurLevel(int level) {
        this.blurLevel = level;
        return this;
    }

    public BlurCircleView setInnerRadius(int radius) {
        innerRadius = radius;
        return this;
    }

    /**
     * clearAnimation drops any view animation still attached, so the view reappears in its resting
     * state.
     */
    public void show() {
        setVisibility(VISIBLE);
        clearAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        paint.setAlpha(255);

        if (painter != null) {
            painter.draw(canvas, paint);
        } else {
            // A higher blurLevel gives a smaller input value. With innerRadius 80 the upper bound
            // is 60, and blurLevel 30 passes 70 to mapRange, whose result becomes the blur radius.
            int radius = 100 - blurLevel;
            // 内半径很大时，模糊程度增加
            float maxBlurRadius = innerRadius * 3.0f / 4.0f;

            float inner = AspectFitUtils.mapRange(radius, 1.0f, maxBlurRadius);

            // INNER blurs only inside the circle's edge, so the outer outline stays sharp. A new
            // filter is built on each draw because the blur radius can change between draws.
            paint.setMaskFilter(new BlurMaskFilter(inner, BlurMaskFilter.Blur.INNER));
            // drawAlpha is applied only in this default branch. A Painter always receives the
            // paint at full alpha.
            paint.setAlpha(drawAlpha);

            canvas.drawCircle((float) width / 2, (float)height / 2, innerRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
