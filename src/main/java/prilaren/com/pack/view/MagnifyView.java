/*
 * Draws a round loupe. show stores the focus point, brush radius and sources, moves the view into
 * a top corner of its parent by setting its translation, and redraws. onDraw clips to a circle,
 * fills it with white, draws the sources in order and adds a white ring. hide clears the sources,
 * so a later draw shows nothing.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import prilaren.com.pack.utils.DensityUtils;

/**
 * Round magnifier shown while erasing. It sits in the top-left corner of its parent and moves to
 * the top-right corner while the finger is under it. Each source is drawn in turn: one without a
 * centre is the picture, drawn so that the point (x, y) of it is at the middle of the magnifier,
 * at the scale of setScale; one with a centre (an overlay such as the brush cursor) is drawn at its
 * own scale with its middle at that centre.
 */
public class MagnifyView extends View {

    /**
     * Converted to pixels once, when the class loads; used when the parent leaves the size open
     * and before the first layout.
     */
    private static final int DEFAULT_SIZE = DensityUtils.dp(110);
    private static final int MARGIN = DensityUtils.dp(10);

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();

    private float scale = 1f;
    private float radius;
    private float focusX;
    private float focusY;
    private boolean showCircle;
    private MagnifySource[] sources;

    public MagnifyView(Context context) {
        this(context, null);
    }

    public MagnifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(DensityUtils.dp(2));
        // Starts invisible, so nothing shows until the first show call.
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 110 dp each way unless the parent asks for an exact size or a smaller maximum.
        setMeasuredDimension(resolveSize(DEFAULT_SIZE, widthMeasureSpec), resolveSize(DEFAULT_SIZE, heightMeasureSpec));
    }

    /**
     * Scale of the picture in the magnifier, normally the zoom of the edited view.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * @param radius     brush radius, drawn as a circle around the middle when showCircle
     * @param x          point of the picture to show in the middle
     * @param y          point of the picture to show in the middle
     * @param touchX     finger position in the parent, which decides the corner
     * @param touchY     finger position in the parent
     * @param showCircle whether to outline the brush radius
     */
    public void show(float radius, float x, float y, float touchX, float touchY, boolean showCircle, MagnifySource... sources) {
        this.radius = radius;
        this.focusX = x;
        this.focusY = y;
        this.showCircle = showCircle;
        this.sources = sources;
        // Before the first layout the width is still 0, so the default size is used for the corner
        // test.
        int size = getWidth() > 0 ? getWidth() : DEFAULT_SIZE;
        // The finger counts as under the loupe when it lies inside the top-left box plus both
        // margins: with a size of 110 dp and a margin of 10 dp, that is a 130 dp square.
        boolean fingerUnder = touchX < MARGIN + size + MARGIN && touchY < MARGIN + size + MARGIN;
        int parentWidth = getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).getWidth() : 0;
        // Translation is measured from the laid-out left edge, so subtracting getLeft puts the
        // view at an exact x in the parent. With a 1080 px parent, a size of 330 and a margin of
        // 30, the right-hand spot is x = 720.
        setTranslationX(fingerUnder ? parentWidth - size - MARGIN - getLeft() : MARGIN - getLeft());
        // The top edge is always one margin below the parent's top, on either side.
        setTranslationY(MARGIN - getTop());
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        sources = null;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without sources nothing is drawn at all, not even the ring.
        if (sources == null) return;
        float w = getWidth();
        float h = getHeight();
        // The radius is half the shorter side, so a view that is not square still shows a centred
        // circle.
        float r = Math.min(w, h) / 2f;
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        // White shows wherever the picture does not reach, such as beyond its edges or behind
        // transparent pixels.
        canvas.drawColor(Color.WHITE);
        for (MagnifySource source : sources) {
            // Null entries and missing or recycled bitmaps are skipped, so a bitmap freed
            // elsewhere is never drawn.
            if (source == null || source.bitmap == null || source.bitmap.isRecycled()) continue;
            canvas.save();
            // Puts picture point (focusX, focusY) at the view centre. With scale 2 and focus (100,
            // 50), picture pixel (110, 50) lands 20 px right of the centre.
            if (source.center == null) {
                canvas.translate(w / 2f, h / 2f);
                canvas.scale(scale, scale);
                canvas.drawBitmap(source.bitmap, -focusX, -focusY, bitmapPaint);
            } else {
                // An overlay is centred on its own point in view coordinates and ignores both the
                // focus point and the picture scale.
                canvas.translate(source.center.x, source.center.y);
                canvas.scale(source.scale, source.scale);
                canvas.drawBitmap(source.bitmap, -source.bitmap.getWidth() / 2f, -source.bitmap.getHeight() / 2f, bitmapPaint);
            }
            canvas.restore();
        }
        if (showCircle) {
            // The brush circle uses the radius as passed in, in view pixels; it is not multiplied
            // by the picture scale.
            canvas.drawCircle(w / 2f, h / 2f, radius, strokePaint);
        }
        // Removing the clip before the ring lets the full stroke width show.
        canvas.restore();
        // Half the stroke width is taken off so the outer edge of the ring touches the view's
        // edge. A 6 px stroke on a 330 px view gives radius 162.
        canvas.drawCircle(w / 2f, h / 2f, r - strokePaint.getStrokeWidth() / 2f, strokePaint);
    }

    /**
     * A bitmap to draw in the magnifier.
     */
    public static class MagnifySource {
        public final Bitmap bitmap;
        public final float scale;
        public final PointF center;

        /**
         * The picture, drawn around the shown point at the magnifier's scale.
         */
        public MagnifySource(Bitmap bitmap) {
            this(bitmap, 1f, null);
        }

        /**
         * An overlay, drawn at its own scale with its middle at center (view coordinates).
         */
        public MagnifySource(Bitmap bitmap, float scale, PointF center) {
            this.bitmap = bitmap;
            this.scale = scale;
            this.center = center;
        }
    }
}
