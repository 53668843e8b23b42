/*
 * A fixed-size preview view that paints a white background and then either hands the canvas and
 * paint to a CanvasDrawer, when one is present, or draws the first bitmap loaded for the current
 * Brush. That bitmap is centred, scaled about the view's centre and drawn with the chosen alpha.
 * The view's size comes only from viewWidth and viewHeight. onMeasure ignores the parent's measure
 * specs, and the rounded outline clip uses the same two numbers. The fluent with* setters only
 * store state and do not invalidate, so a redraw has to be requested separately.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import prilaren.com.pack.bean.brush.Brush;
import prilaren.com.pack.config.BrushBitmapLoader;
import prilaren.com.pack.utils.DensityUtils;

/**
 * brush preview view
 */
public class BrushPreviewView extends View {

    private Paint paint;
    private Brush brush;
    private int alpha;
    private float scale;
    private int backgroundColor;
    private CanvasDrawer drawer;
    private int cornerRadius;
    private int viewWidth;
    private int viewHeight;

    /**
     * The delegated constructor runs init before the size fields are assigned. This still works
     * because the outline provider reads viewWidth and viewHeight only when getOutline is called.
     * The XML constructor leaves both at 0, so such a view measures 0x0.
     */
    public BrushPreviewView(Context context, int w, int h){
        this(context, null);
        viewWidth = w;
        viewHeight = h;
    }

    public BrushPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    {
        // An instance initializer runs after super() and before either constructor body, so every
        // instance starts fully opaque and unscaled.
        alpha = 255;
        scale = 1f;
    }

    private void init() {
        backgroundColor = Color.WHITE;
        cornerRadius = DensityUtils.dp(5);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The sizes are read here at outline time rather than captured in init, which is
                // why values assigned after init still take effect.
                outline.setRoundRect(0, 0, viewWidth, viewHeight, cornerRadius);
            }
        });

    }

    public void hide() {
        setVisibility(GONE);
    }

    public BrushPreviewView withAlpha(int a) {
        alpha = a;
        return this;
    }

    public BrushPreviewView withBrush(Brush brush) {
        this.brush = brush;
        return this;
    }

    public int getViewH(){
        return viewHeight;
    }

    public int getViewW(){
        return viewWidth;
    }

    public BrushPreviewView withScale(float scale) {
        this.scale = scale;
        return this;
    }

    public void show() {
        setVisibility(VISIBLE);
        clearAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);

        // The shared paint is reset to opaque before the custom drawer runs, so a drawer never
        // inherits the alpha set by withAlpha; that alpha is applied only on the brush path.
        paint.setAlpha(255);
        if(drawer != null){
            drawer.draw(canvas, paint);
        } else {
            paint.setAlpha(alpha);
            if (brush != null) {
                // The bitmaps are fetched on every draw, and only the first one is shown; an empty
                // list draws nothing beyond the background.
                List<Bitmap> bitmaps = BrushBitmapLoader.loadBitmaps(brush);
                if (bitmaps.size() > 0) {
                    Bitmap bitmap = bitmaps.get(0);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.save();
                        // Pivoting at the centre keeps the bitmap centred at any scale. For
                        // example, a 40x40 bitmap in a 100x100 view is placed at (30,30), and with
                        // scale 2 it covers 10..90.
                        canvas.scale(scale, scale, viewWidth / 2f, viewHeight / 2f);
                        canvas.drawBitmap(bitmap, viewWidth / 2f - bitmap.getWidth() / 2f,
                                viewHeight / 2f - bitmap.getHeight() / 2f, paint);
                        canvas.restore();
                    }
                }

            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored entirely, so parent constraints such as MATCH_PARENT have
        // no effect on this view's size.
        int width = viewWidth;
        int height = viewHeight;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

    }

    public interface CanvasDrawer {
        void draw(Canvas canvas, Paint paint);
    }
}
