/*
 * Dims the whole activity window with a translucent mask and cuts see-through holes over chosen
 * views, so a guide can point at them. Callers chain addHighlight or its shorthands, along with
 * text labels, then call show, which adds the overlay to the decor view. onDraw erases each
 * target's shape from the mask. Taps are routed by handleTap: a tap inside a clickable target
 * forwards a click to the real view, while a tap outside it asks OutsideTouchListener whether to
 * close. dismiss removes the overlay and empties the target list, so a shown overlay is used once.
 */
package prilaren.com.pack.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.utils.DensityUtils;

public class GuideOverlay extends FrameLayout {

    protected final List<HighlightTarget> highlights = new ArrayList<>(5);
    private Paint paint;
    private int maskColor = Color.parseColor("#90000000");
    private int windowOffset = 0;
    private DismissListener dismissListener;

    private boolean shown = false;
    private OutsideTouchListener outsideTouchListener;
    private ObjectAnimator objectAnimator;
    private ValueAnimator valueAnimator;
    private Activity activity;

    public GuideOverlay(@NonNull Activity activity) {
        this(activity, -1);
    }

    public GuideOverlay(@NonNull Activity activity, int layout) {
        super(activity);
        init(activity, layout);
        this.activity = activity;
    }

    private void addTarget(HighlightTarget target) {
        highlights.add(target);
    }

    /**
     * An empty list returns true, so the tap is consumed and nothing underneath receives it.
     */
    private boolean handleTap(MotionEvent e) {
        if(highlights == null) {
            return false;
        }
        // Only the first highlight target is evaluated
        for (HighlightTarget t : highlights) {
            boolean inShape = hitTest(t, e.getX(), e.getY());
            // interceptTouch makes a tap inside the hole behave like one outside it. The listener
            // is asked, and the tap passes through only when the listener declines.
            if (!inShape || t.interceptTouch) {
                OutsideTouchListener outsideTouchListener = this.outsideTouchListener;
                if (outsideTouchListener != null && outsideTouchListener.onOutsideTouch(e.getX(), e.getY())) {
                    dismiss();
                    return true;
                }
                return false;
            }
            if (t.view != null && t.clickable) {
                t.view.callOnClick();
                if (t.dismissOnClick) {
                    dismiss();
                }
                return true;
            }
            // Returning false on ACTION_DOWN means this view receives no further events of that
            // gesture, and the tap goes on to the view under the hole.
            return false;
        }
        return true;
    }

    private void clearTargets() {
        if(highlights != null) {
            highlights.clear();
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 4 dp at density
     * 2.75 gives 11.5, which becomes 11.
     */
    private int dpToPx(float dp) {
        return (int) (dp
                * getContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * The paint uses DST_OUT, so each shape clears the mask where it is drawn rather than painting
     * over it.
     */
    private void drawTarget(Canvas canvas, HighlightTarget t) {
        switch (t.shape) {
            case Oval:
                canvas.drawOval(new RectF(t.left, t.top,
                    t.left + t.width, t.top + t.height), paint);
                break;
            case Rectangle:
                int cornerRadius = 0;
                if (t.roundCorners) {
                    // A negative cornerRadius means the default of 10% of the width. For example,
                    // a 200 px wide target gets 20 px corners.
                    cornerRadius = (int)(t.cornerRadius >= 0 ? t.cornerRadius : t.width * 0.1f);
                }
                // Shrinks the rectangle about its center. With width 200 and scale 0.8, 20 px
                // comes off each side. Oval targets ignore scale and corner settings.
                float dw = (t.width - t.width * t.scale) * 0.5f;
                float dh = (t.height - t.height * t.scale) * 0.5f;
                canvas.drawRoundRect(t.left + dw, t.top + dh, t.left + t.width - dw,
                        t.top + t.height - dh, cornerRadius, cornerRadius, paint);
                break;
            case Circle:
                // 圆形指定半径后，按图片中心来计算，准确定位
                float dist = t.width * 0.5f * t.scale;
                canvas.drawCircle(t.left, t.top, dist, paint);
                break;
        }
    }

    private void init(Context ctx, int layoutId) {
        if (layoutId != -1) {
            LayoutInflater.from(ctx).inflate(layoutId, this);
        }

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        setWillNotDraw(false);
        setClickable(true);
    }

    /**
     * Reads the view's current position and size, so the view must already be laid out. An
     * unmeasured view yields a zero-size target at the origin.
     */
    private HighlightTarget createTarget(View view, GuideOverlay.ShapeType shape) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        loc[1] -= windowOffset;
        HighlightTarget target = new HighlightTarget();
        target.view = view;
        if(shape == null) {
            shape = GuideOverlay.ShapeType.Rectangle;
        }
        target.shape = shape;
        switch (shape) {
            case Rectangle:
            case Oval:
                target.left = loc[0];
                target.top = loc[1];
                target.width = view.getWidth();
                target.height = view.getHeight();
                break;
            case Circle:
                float cx = loc[0];
                float cy = loc[1];

                // The diameter is the longer side, so the circle covers the whole view. For a view
                // at (100, 300) that is 80×40, the center becomes (140, 320) and the diameter 80.
                target.height = target.width = Math.max(view.getWidth(), view.getHeight());

                cx += view.getWidth();
                cy += view.getHeight();

                cx = (loc[0] + cx) * 0.5f;
                cy = (loc[1] + cy) * 0.5f;

                target.left = cx;
                target.top = cy;
                break;
        }
        return target;
    }

    /**
     * The label is centered horizontally on x and clamped to the left edge. For example, a 120 px
     * label at x = 50 gives a start margin of 0. y is the distance from the bottom, with the
     * navigation bar height added so the label stays above the bar.
     */
    public GuideOverlay addBottomText(String text, float x, float y) {
        TextView view = createTextView(text);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, widthSpec);

        float left = x - view.getMeasuredWidth() * 0.5f;
        left = Math.max(left, 0f);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.setMarginStart((int) left);
        lp.bottomMargin = (int) y + DensityUtils.getNavigationBarHeight(activity);
        lp.gravity = Gravity.BOTTOM;
        addView(view, lp);
        return this;
    }

    /**
     * y is where the label's bottom edge should sit. Measuring first gives the height h, so the
     * top margin becomes y minus h.
     */
    public GuideOverlay addTopText(String text, float x, float y) {
        y -= windowOffset;
        TextView view = createTextView(text);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, widthSpec);
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();

        float left = x - w * 0.5f;
        left = Math.max(left, 0f);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.setMarginStart((int) left);
        lp.topMargin = (int)(y - h);
        addView(view, lp);
        return this;
    }

    /**
     * Adds the overlay at full window size on the decor view, above all content. Call it again
     * only after dismiss, because addView rejects a view that already has a parent.
     */
    public GuideOverlay show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        decor.addView(this, lp);
        shown = true;
        return this;
    }

    public TextView createTextView(String text) {
        TextView tv = new TextView(getContext());
        int horizontalPadding = dpToPx(4);
        int verticalPadding = dpToPx(2);
        tv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(13);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Clears the targets after removal, so a later show draws a plain mask until new highlights
     * are added.
     */
    public void dismiss() {
        shown = false;

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.removeView(this);
        clearTargets();

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Uses the usual defaults: rounded corners with the default radius, a click on the view that
     * also dismisses, and no touch interception.
     */
    public GuideOverlay highlightShape(View view, GuideOverlay.ShapeType shapeType, float scale) {
        return highlightWithFlags(view, shapeType, scale, true, -1f, true, true);
    }

    public GuideOverlay highlightShapeNoDismiss(View view, GuideOverlay.ShapeType shapeType, float scale,
                                                boolean interceptTouch) {
        // The same as highlightShape, except that a tap inside clicks the view without dismissing,
        // and the caller chooses interceptTouch.
        return addHighlight(view, shapeType, scale, true, -1f, false, interceptTouch, true);
    }

    public GuideOverlay highlightWithFlags(View view, GuideOverlay.ShapeType shapeType, float scale,
                                           boolean roundCorners, float cornerRadius, boolean dismissOnClick, boolean clickable) {
        return addHighlight(view, shapeType, scale, roundCorners, cornerRadius, dismissOnClick, false, clickable);
    }

    /**
     * Every other highlight method ends here. Each target is captured once from the view's current
     * layout, so a view that moves later leaves the hole at its old place.
     */
    public GuideOverlay addHighlight(View view, GuideOverlay.ShapeType shapeType, float scale,
                                     boolean roundCorners, float cornerRadius, boolean dismissOnClick, boolean interceptTouch,
                                     boolean clickable) {
        HighlightTarget target = createTarget(view, shapeType);
        target.scale = scale;
        target.dismissOnClick = dismissOnClick;
        target.roundCorners = roundCorners;
        target.cornerRadius = cornerRadius;
        target.interceptTouch = interceptTouch;
        target.clickable = clickable;
        addTarget(target);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (objectAnimator!=null) {
            objectAnimator.cancel();
            objectAnimator.removeAllListeners();
            objectAnimator.removeAllUpdateListeners();
            objectAnimator = null;
        }
        if (valueAnimator!=null) {
            valueAnimator.cancel();
            valueAnimator.removeAllListeners();
            valueAnimator.removeAllUpdateListeners();
            valueAnimator = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(highlights == null) {
            canvas.drawColor(maskColor);
            return;
        }
        // The offscreen layer confines the DST_OUT erasing to the mask itself, so the activity
        // content below shows through the holes instead of being cleared.
        int saved = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(this.maskColor);
        for (HighlightTarget t : highlights) {
            drawTarget(canvas, t);
        }
        // Works like eraser
        canvas.restoreToCount(saved);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is routed. If the down is consumed, the rest of the gesture is
        // swallowed here, and if it is declined, the rest never arrives.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return handleTap(event);
        }
        return true;
    }

    protected boolean hitTest(HighlightTarget target, float x, float y) {
        float left = target.left;
        float top = target.top;
        // Circle targets store their center, so it is shifted back to the top-left corner of the
        // bounding square. Scale is not applied, so the hit area is the unscaled shape's box.
        if(target.shape == ShapeType.Circle) {
            left -= target.width * 0.5f;
            top -= target.height * 0.5f;
        }

        float extra = 0;
        // Small targets get a larger hit box. On a 1080 px wide overlay, a 40×40 target gives
        // 80/1080 ≈ 0.074, which is below 0.1, so 40 px is added on each side for a 120×120 box.
        if(getWidth() > 0 && (target.width + target.height) / getWidth() < 0.1f) {
            extra = (target.width + target.height) * 0.5f;
        }
        left -= extra;
        top -= extra;

        // The box grows by extra on every side.
        float right = left + target.width + extra * 2;
        float bottom = top + target.height + extra * 2;
        return left <= x && right >= x && top <= y && bottom >= y;
    }

    public GuideOverlay setOutsideTouchListener(OutsideTouchListener outsideTouchListener) {
        this.outsideTouchListener = outsideTouchListener;
        return this;
    }

    public interface DismissListener {
        void onDismiss();
    }

    // 触摸到目标外部时，会响应
    public interface OutsideTouchListener {
        // return true. dismiss
        boolean onOutsideTouch(float x, float y);
    }

    public enum ShapeType {
        Rectangle,
        Circle,
        Oval,
    }

    /**
     * left and top hold the top-left corner for Rectangle and Oval but the center for Circle.
     * drawTarget and hitTest both depend on this.
     */
    public static class HighlightTarget {
        public View view;
        public float left;
        public float top;
        public float width;
        public float height;
        public GuideOverlay.ShapeType shape = GuideOverlay.ShapeType.Rectangle;
        public boolean roundCorners = true;
        public float cornerRadius = -1;
        public float scale = 1f;
        public boolean clickable = true;
        public boolean dismissOnClick = true;
        public boolean interceptTouch = false;
    }

}
