/*
 * Draws a rounded swatch inside a selection outline, either in one color or with several colors
 * stacked as equal horizontal bands from top to bottom. onSizeChanged derives the outline and
 * content rectangles that both drawing paths use, and onDraw picks the path from the colors array.
 * Near-white colors get a grey outline so their edge shows. A selected strip is also covered with
 * a translucent dark overlay unless showMask is off.
 */
package prilaren.com.pack.view.colorView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import prilaren.com.pack.utils.DensityUtils;

public class ColorStripView extends AbstractColorView {
    /**
     * Null or a single entry means one color; two or more entries are drawn as bands.
     */
    private int[] colors;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private int insetLeft;
    private int insetTop;
    private int contentLeft;
    private int contentTop;
    private int contentHeight;
    private int contentWidth;
    private int radius;
    private final int selectedStrokeColor = Color.parseColor("#7EDDC6");
    private int borderWidth;
    /**
     * Width of the selection outline; the swatch edges and near-white outlines use half of it.
     */
    private int strokeWidth;
    private final int maskFillColor = Color.parseColor("#90000000");
    private boolean showMask = true;

    public ColorStripView(Context context) {
        this(context, null);
    }

    public ColorStripView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        borderWidth = DensityUtils.dp(3);
        radius = DensityUtils.dp(5);
        strokeWidth = DensityUtils.dp(2);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth);
    }

    public int[] getColors() {
        return colors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors != null) {
            if (colors.length == 1) {//单色
                color = colors[0];
                drawSingleColor(canvas);
            } else {
                drawStripes(canvas);
            }
        } else {
            drawSingleColor(canvas);
        }
    }

    private void drawStripes(Canvas canvas) {
        if (selected) {
            paint.setColor(selectedStrokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(insetLeft, insetTop, insetLeft + viewWidth, insetTop + viewHeight, radius, radius, paint);
        }
        // Integer division: for example, contentHeight 71 with 3 colors gives bands 23 px high,
        // covering 69 px from the top.
        int h = contentHeight / colors.length;
        for (int i = 0; i < colors.length; ++i) {
            int color = colors[i];
            // A near-white band first gets a grey outline of the same shape, then is filled with
            // plain FILL, which paints over the outline's inner half and leaves its outer half
            // showing.
            if (isNearWhite(color)) {
                paint.setColor(maskColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth / 2f);
                if (i == 0) {
                    canvas.save();
                    canvas.clipRect(contentLeft - strokeWidth / 2f, contentTop - strokeWidth / 2f, contentLeft + contentWidth + strokeWidth / 2f, contentTop + h + strokeWidth / 2f, Region.Op.INTERSECT);
                    canvas.drawRoundRect(contentLeft, contentTop, contentLeft + contentWidth, contentTop + h + radius, radius, radius, paint);
                    canvas.restore();
                } else if (i == colors.length - 1) {
                    canvas.save();
                    canvas.clipRect(contentLeft - strokeWidth / 2f, contentTop + h * i - strokeWidth / 2f, contentLeft + contentWidth + strokeWidth / 2f, contentTop + h * (i + 1) + strokeWidth / 2f, Region.Op.INTERSECT);
                    canvas.drawRoundRect(contentLeft, contentTop + h * i - radius, contentLeft + contentWidth, contentTop + h * (i + 1), radius, radius, paint);
                    canvas.restore();
                } else {
                    canvas.drawRect(contentLeft, contentTop + h * i, contentLeft + contentWidth, contentTop + h * (i + 1), paint);
                }
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
            } else {
                // Other colors use FILL_AND_STROKE at half the stroke width, so they reach the
                // same outer edge the grey outline would.
                paint.setStrokeWidth(strokeWidth / 2f);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(color);
            }
            // The first band is clipped to its own rectangle and drawn as a rounded rect extended
            // downward by radius, so only its top corners come out rounded. The last band is
            // extended upward to get rounded bottom corners, and middle bands are plain
            // rectangles. The clips are widened by half the stroke so the stroked edge is kept.
            if (i == 0) {
                canvas.save();
                canvas.clipRect(contentLeft - strokeWidth / 2f, contentTop - strokeWidth / 2f, contentLeft + contentWidth + strokeWidth / 2f, contentTop + h + strokeWidth / 2f, Region.Op.INTERSECT);
                canvas.drawRoundRect(contentLeft, contentTop, contentLeft + contentWidth, contentTop + h + radius, radius, radius, paint);
                canvas.restore();
            } else if (i == colors.length - 1) {
                canvas.save();
                canvas.clipRect(contentLeft - strokeWidth / 2f, contentTop + h * i - strokeWidth / 2f, contentLeft + contentWidth + strokeWidth / 2f, contentTop + h * (i + 1) + strokeWidth / 2f, Region.Op.INTERSECT);
                canvas.drawRoundRect(contentLeft, contentTop + h * i - radius, contentLeft + contentWidth, contentTop + h * (i + 1), radius, radius, paint);
                canvas.restore();
            } else {
                canvas.drawRect(contentLeft, contentTop + h * i, contentLeft + contentWidth, contentTop + h * (i + 1), paint);
            }
        }
        // The overlay covers the whole content area and is drawn after all the bands.
        if (selected && showMask) {
            paint.setColor(maskFillColor);
            paint.setStrokeWidth(strokeWidth / 2f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRoundRect(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight, radius, radius, paint);
        }
    }

    private void drawSingleColor(Canvas canvas) {
        // Uses the same outline, near-white handling and overlay as drawStripes, applied to a
        // single rounded rectangle.
        if (selected) {
            paint.setColor(selectedStrokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(insetLeft, insetTop, insetLeft + viewWidth, insetTop + viewHeight, radius, radius, paint);
        }
        if (isNearWhite(color)) {
            paint.setColor(maskColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth / 2f);
            canvas.drawRoundRect(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight, radius, radius, paint);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStrokeWidth(strokeWidth / 2f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(color);
        }
        canvas.drawRoundRect(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight, radius, radius, paint);
        if (selected && showMask) {
            paint.setColor(maskFillColor);
            paint.setStrokeWidth(strokeWidth / 2f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRoundRect(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight, radius, radius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        insetLeft = strokeWidth / 2;
        insetTop = strokeWidth / 2;
        contentLeft = insetLeft + borderWidth;
        contentTop = insetTop + borderWidth;
        viewWidth = w - strokeWidth;
        viewHeight = h - strokeWidth;
        contentWidth = viewWidth - borderWidth * 2;
        contentHeight = viewHeight - borderWidth * 2;
    }

    /**
     * Keeps the array as given and redraws.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * Only stored; it takes effect at the next draw, since no invalidate follows.
     */
    public void setShowMask(boolean showMask) {
        this.showMask = showMask;
    }
}
