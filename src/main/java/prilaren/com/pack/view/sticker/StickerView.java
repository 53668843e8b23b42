/*
 * Renders a movable sticker frame: a FrameLayout whose layout size is the sticker's content area
 * plus ICON_SIZE, with the content view and a border inset by ICON_HALF and four corner icons.
 * Touch events are mapped through the view's own transform matrix and routed by touchMode into a
 * drag, a two-finger pinch-rotate, or a rotate-scale dragged from the scale icon. applyGesture
 * turns these into applyPosition, applyRotation and applyScale, which write both the view's
 * transform and the bound Sticker's area, so setSticker must run before any gesture. Drags snap
 * the view center to targetAlignPos, and rotation snaps to multiples of 90 from
 * targetAlignRotation, with a haptic pulse on entering a snap. Taps on icons and single or double
 * taps go to OperationListener, while gesture start, end and every transform step go to
 * TouchCallback.
 */
package prilaren.com.pack.view.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.accordion.mockup.R;
import com.prilaren.vavcomposition.utils.entity.AreaF;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.FloatUtil;
import prilaren.com.pack.utils.HapticUtil;
import prilaren.com.pack.view.LineAssistView;

/**
 * 可拖动、旋转、缩放的贴纸视图，带边框和四角操作图标
 */
public class StickerView extends FrameLayout {
    /**
     * Edge length in pixels of each corner icon; the view is this much wider and taller than the
     * content, so half an icon overhangs each content edge.
     */
    public static final int ICON_SIZE = DensityUtils.dp(30.0F);
    /**
     * Smallest diagonal, in view pixels including the icon margins, that a shrink may produce;
     * applyScale refuses any downscale below it.
     */
    public static final int MIN_DIAGONAL = ICON_SIZE * 2;
    /**
     * Offset from the view's top-left to the content's top-left, added or subtracted whenever the
     * view position is converted to or from the sticker area position.
     */
    public static final int ICON_HALF = ICON_SIZE / 2;
    /**
     * Distance within which a dragged view's center locks onto targetAlignPos.
     */
    private static final float SNAP_DISTANCE = DensityUtils.dp(2.0F);

    /**
     * Current gesture: 0 none, 1 single-finger drag, 2 two-finger pinch and rotate, 3 drag from
     * the scale icon, 4 a tap already handled inside ACTION_UP before the reset to 0.
     */
    private int touchMode = 0;
    private boolean canDoubleClick = true;
    private boolean showBorderAndIcon = true;
    private boolean showIcon = true;
    private boolean canSelect = true;
    private boolean showDelete = true;
    private boolean showScale = true;
    private boolean showExtra = true;
    private boolean showIndex = true;
    /**
     * A force-selectable sticker is picked by a tap even when its border is hidden.
     */
    private boolean forceSelectable = false;
    private long downTime = 0L;
    /**
     * Whether the last step ended inside a snap on each axis or on rotation; a haptic pulse fires
     * only on the change from false to true, so holding inside the zone does not buzz on every
     * move.
     */
    private boolean snappedX = false;
    private boolean snappedY = false;
    private boolean snappedRotation = false;
    /**
     * Scale pivot, in the same mapped frame as the touches; set by updateCenter, or during a pinch
     * by updateCenterFromTouch.
     */
    public PointF center = new PointF();
    /**
     * firstTouch and secondTouch hold this event's pointers after mapping; prevTouch is firstTouch
     * from the previous event, so each delta spans exactly one event.
     */
    private PointF firstTouch = new PointF();
    private PointF secondTouch = new PointF();
    private PointF prevTouch = new PointF();
    /**
     * Gesture baselines: startDistance and startAngle are refreshed after each step so each step
     * applies only the change since the last one, while startRotation accumulates the rotation.
     */
    private float startDistance = 0f, startAngle = 0f, startRotation;
    /**
     * Time of the previous ACTION_UP, used to detect a second tap.
     */
    private long lastClickTime;

    /**
     * View left and top being dragged; reset from getX and getY on each down and advanced by each
     * move delta.
     */
    private PointF startPos = new PointF();
    /**
     * Point the view center snaps to while dragging; the setter stores the caller's PointF itself,
     * so later changes to it are read here.
     */
    private PointF targetAlignPos = new PointF();
    /**
     * Rotation snaps to this value plus any multiple of 90; with the default of 90 that means 0,
     * 90, 180, 270 and their negatives.
     */
    private float targetAlignRotation = 90f;
    /**
     * 默认图片框的区域和旋转角度，用于判断触摸点是否在其内
     */
    private LineAssistView.AlignTarget defaultData;

    private View borderView;
    private ImageView deleteIcon;
    private ImageView extraIcon;
    private ImageView indexIcon;
    private ImageView scaleIcon;
    @Nullable
    protected View contentView;

    private OperationListener operationListener;
    private TouchCallback touchCallback;
    private Sticker sticker;
    protected Context context;

    /**
     * Platform touch slop, used to tell a tap from a small move between the last event and the up.
     */
    private final int touchSlop;

    /**
     * Reused scratch array for mapping single points, so touch handling does not allocate on each
     * event.
     */
    private float[] tmpPoints = new float[2];
    /**
     * Screen position at the down, compared with later raw positions to tell a tap from a move.
     */
    private PointF downRawPoint = new PointF();

    public StickerView(@NonNull Context context) {
        this(context, null);
    }

    public StickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        // The border is added before the icons so the icons draw above it; a content view added
        // later would cover them until refreshLayout brings the icons to the front.
        this.initBorder();
        this.initIcons();
    }

    /**
     * Euclidean distance between the points; a ratio of two such distances gives the scale step.
     */
    private float distance(PointF p1, PointF p2) {
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Angle in degrees of the vector from p2 to p1, from atan2, so it lies between -180 and 180;
     * only differences between successive angles are used.
     */
    private float angle(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private void initBorder() {
        borderView = new View(context);
        borderView.setBackground(getResources().getDrawable(R.drawable.frame_image_selected));
        addView(borderView);
    }

    private void initIcons() {
        deleteIcon = new ImageView(context);
        extraIcon = new ImageView(context);
        indexIcon = new ImageView(context);
        scaleIcon = new ImageView(context);
        // One LayoutParams instance is shared by all four icons; it only fixes their size, while
        // layoutIcons places them with setX and setY.
        LayoutParams layoutParams = new LayoutParams(ICON_SIZE, ICON_SIZE);
        deleteIcon.setLayoutParams(layoutParams);
        extraIcon.setLayoutParams(layoutParams);
        indexIcon.setLayoutParams(layoutParams);
        scaleIcon.setLayoutParams(layoutParams);

        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_image_btn_close));
        extraIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_image_btn_edit));
        indexIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_edit_btn_layer));
        scaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_image_btn_zoom));

        addView(deleteIcon);
        addView(extraIcon);
        addView(indexIcon);
        addView(scaleIcon);
    }

    /**
     * Hit test in this view's local coordinates on pointer 0; the box is the icon's x and y plus
     * its layout size, which a mirrored icon (scale -1 about its own center) keeps unchanged, and
     * an invisible icon never counts as hit.
     */
    private boolean isTouchInside(MotionEvent e, View icon) {
        if (icon.getVisibility() != VISIBLE) {
            return false;
        }
        float iconLeft = icon.getX();
        float iconRight = icon.getX() + icon.getLayoutParams().width;
        float iconTop = icon.getY();
        float iconBottom = icon.getY() + icon.getLayoutParams().height;
        return e.getX(0) >= iconLeft && e.getX(0) <= iconRight &&
                e.getY(0) >= iconTop && e.getY(0) <= iconBottom;
    }

    private void onUpdated() {

    }

    private void applyRotation(float rotation) {
        // Snaps when within 2 degrees of targetAlignRotation plus a multiple of 90. Example:
        // target 90 and rotation 181 give n = 91/90 ≈ 1.011 and nearestN 1; the gap of 0.011 is
        // below 2/90 ≈ 0.022, so the rotation becomes 180.
        float n = (rotation - targetAlignRotation) / 90;
        int nearestN = Math.round(n);
        if (Math.abs(n - nearestN) < 2.0F / 90) {
            rotation = targetAlignRotation + nearestN * 90;
            if (!snappedRotation) {
                snappedRotation = true;
                HapticUtil.snapFeedback();
            }
        } else {
            snappedRotation = false;
        }
        super.setRotation(rotation);
        sticker.params.area.r(rotation);
    }

    /**
     * 贴纸左上角起始位置
     */
    private void applyPosition(float x, float y) {
        // Snapping works on the view center: x + width/2 is compared with the target, and on a hit
        // x is set so the center lands exactly on it. Example: width 200, target x 500 and x 400.5
        // give an offset of -99.5; |-99.5 + 100| = 0.5 is under the tolerance, so x becomes 400.
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;

        // Only a single-finger drag snaps; in the scale modes the flags are cleared, so moves
        // caused by scaling never stick.
        if (touchMode == 1) {
            float offsetX = x - targetAlignPos.x;
            if (Math.abs(offsetX + width / 2f) < SNAP_DISTANCE) {
                x = targetAlignPos.x - width / 2f;
                if (!snappedX) {
                    snappedX = true;
                    HapticUtil.snapFeedback();
                }
            } else {
                snappedX = false;
            }
        } else {
            snappedX = false;
        }
        super.setX(x);

        if (touchMode == 1) {
            float offsetY = y - targetAlignPos.y;
            if (Math.abs(offsetY + height / 2f) < SNAP_DISTANCE) {
                y = targetAlignPos.y - height / 2f;
                if (!snappedY) {
                    snappedY = true;
                    HapticUtil.snapFeedback();
                }
            } else {
                snappedY = false;
            }
        } else {
            snappedY = false;
        }
        super.setY(y);

        // The sticker area stores the content's top-left, which lies ICON_HALF inside the view's
        // top-left.
        sticker.params.area.setPos(x + ICON_HALF, y + ICON_HALF);
    }

    /**
     * @param scale
     * @return false 已达到缩小极限，未缩放
     */
    private boolean applyScale(float scale) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Only the content keeps the sticker's aspect ratio, while the icon margin stays fixed.
        // Example: layout width 130 with ICON_SIZE 30 and content 100 by 50 (ratio 2), at scale
        // 1.5, gives newWidth 195 and newHeight (195 - 30) / 2 + 30 = 112.5.
        float ratio = sticker.params.area.w() / sticker.params.area.h();
        float newWidth = params.width * scale;
        float newHeight = (newWidth - ICON_SIZE) / ratio + ICON_SIZE;

        //缩小时，对角线不能小于最小值
        double diag = Math.sqrt(Math.pow(newWidth, 2)
                + Math.pow(newHeight, 2));
        // Growth is never limited. A shrink below MIN_DIAGONAL is refused, and the caller then
        // keeps its old startDistance, so the next ratio is measured from the last accepted
        // distance.
        if (scale < 1 && diag < MIN_DIAGONAL) {
            return false;
        }

        // Keeps the pivot fixed. The left edge's distance from center scales by the width factor,
        // while the top edge uses the height ratio, because once the fixed icon margin is taken
        // out the height grows by a different factor than the width.
        float newX = center.x - (center.x - getX()) * scale;
        float newY = center.y - (center.y - getY()) * newHeight / params.height;
        applyPosition(newX, newY);
        // The rounded sizes are what go into the area, so the area matches the actual layout
        // rather than the float result.
        params.width = Math.round(newWidth);
        params.height = Math.round(newHeight);

        sticker.params.area.setSize(params.width - ICON_SIZE, params.height - ICON_SIZE);

        // This only resizes the view; the caller must still call refreshLayout to move the icons
        // and resize the border and content.
        setLayoutParams(params);
        return true;
    }

    private void layoutBorder(int width, int height) {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) borderView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(0, 0);
        }
        // The content is width minus ICON_SIZE; adding 10 px here is what lets the shift below
        // leave equal room on every side.
        layoutParams.width = width - ICON_SIZE + 10;
        layoutParams.height = height - ICON_SIZE + 10;
        borderView.setLayoutParams(layoutParams);
        //向左上角偏移5px，四周各扩出5px
        borderView.setX(ICON_HALF - 5);
        borderView.setY(ICON_HALF - 5);
    }

    private void layoutContent(int width, int height) {
        // Does nothing until setContentView has supplied content; the content then fills the area
        // inside the icon margins.
        if (contentView == null) {
            return;
        }
        int contentWidth = width - ICON_SIZE;
        int contentHeight = height - ICON_SIZE;
        FrameLayout.LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(0, 0);
        }
        layoutParams.width = contentWidth;
        layoutParams.height = contentHeight;
        contentView.setLayoutParams(layoutParams);
        contentView.setX(ICON_HALF);
        contentView.setY(ICON_HALF);
    }

    private void setShowBorderAndIconState(boolean show) {
        // Showing restores the icons according to showIcon and the per-icon flags, so hiding and
        // reshowing during a drag brings back only the icons that were enabled.
        if (show) {
            setShowIconState(showIcon);
            borderView.setVisibility(VISIBLE);
        } else {
            setShowIconState(false);
            borderView.setVisibility(INVISIBLE);
        }
    }

    private void setShowIconState(boolean show) {
        // The per-icon flags apply only while icons as a whole are shown; hiding forces all four
        // invisible without changing those flags.
        if (show) {
            deleteIcon.setVisibility(showDelete ? VISIBLE : INVISIBLE);
            scaleIcon.setVisibility(showScale ? VISIBLE : INVISIBLE);
            extraIcon.setVisibility(showExtra ? VISIBLE : INVISIBLE);
            indexIcon.setVisibility(showIndex ? VISIBLE : INVISIBLE);
        } else {
            deleteIcon.setVisibility(INVISIBLE);
            scaleIcon.setVisibility(INVISIBLE);
            extraIcon.setVisibility(INVISIBLE);
            indexIcon.setVisibility(INVISIBLE);
        }
    }

    /**
     * 如果沿X轴或Y轴翻转，图标位置需要根据翻转情况调整
     *
     * @param width  贴纸的total宽度
     * @param height 贴纸的total高度
     */
    private void layoutIcons(int width, int height) {
        // A flip is a scale of -1 on this whole view, which mirrors child positions and images
        // too. Each branch therefore puts icons at the opposite corner on a flipped axis and
        // mirrors them back. In the unflipped frame, delete then stays top-left, extra top-right,
        // index bottom-left and scale bottom-right, with their images reading normally.
        boolean flippedX = FloatUtil.isEqual(getScaleX(), -1);
        boolean flippedY = FloatUtil.isEqual(getScaleY(), -1);
        if (flippedX && flippedY) {
            deleteIcon.setX(width - ICON_SIZE);
            deleteIcon.setY(height - ICON_SIZE);
            extraIcon.setX(0);
            extraIcon.setY(height - ICON_SIZE);
            indexIcon.setX(width - ICON_SIZE);
            indexIcon.setY(0);
            scaleIcon.setX(0);
            scaleIcon.setY(0);
            deleteIcon.setScaleX(-1);
            deleteIcon.setScaleY(-1);
            extraIcon.setScaleX(-1);
            extraIcon.setScaleY(-1);
            indexIcon.setScaleX(-1);
            indexIcon.setScaleY(-1);
            scaleIcon.setScaleX(-1);
            scaleIcon.setScaleY(-1);
        } else if (flippedY) {
            deleteIcon.setX(0);
            deleteIcon.setY(height - ICON_SIZE);
            extraIcon.setX(width - ICON_SIZE);
            extraIcon.setY(height - ICON_SIZE);
            indexIcon.setX(0);
            indexIcon.setY(0);
            scaleIcon.setX(width - ICON_SIZE);
            scaleIcon.setY(0);
            deleteIcon.setScaleX(1);
            deleteIcon.setScaleY(-1);
            extraIcon.setScaleX(1);
            extraIcon.setScaleY(-1);
            indexIcon.setScaleX(1);
            indexIcon.setScaleY(-1);
            scaleIcon.setScaleX(1);
            scaleIcon.setScaleY(-1);
        } else if (flippedX) {
            deleteIcon.setX(width - ICON_SIZE);
            deleteIcon.setY(0);
            extraIcon.setX(0);
            extraIcon.setY(0);
            indexIcon.setX(width - ICON_SIZE);
            indexIcon.setY(height - ICON_SIZE);
            scaleIcon.setX(0);
            scaleIcon.setY(height - ICON_SIZE);
            deleteIcon.setScaleX(-1);
            deleteIcon.setScaleY(1);
            extraIcon.setScaleX(-1);
            extraIcon.setScaleY(1);
            indexIcon.setScaleX(-1);
            indexIcon.setScaleY(1);
            scaleIcon.setScaleX(-1);
            scaleIcon.setScaleY(1);
        } else {
            deleteIcon.setX(0);
            deleteIcon.setY(0);
            extraIcon.setX(width - ICON_SIZE);
            extraIcon.setY(0);
            indexIcon.setX(0);
            indexIcon.setY(height - ICON_SIZE);
            scaleIcon.setX(width - ICON_SIZE);
            scaleIcon.setY(height - ICON_SIZE);
            deleteIcon.setScaleX(1);
            deleteIcon.setScaleY(1);
            extraIcon.setScaleX(1);
            extraIcon.setScaleY(1);
            indexIcon.setScaleX(1);
            indexIcon.setScaleY(1);
            scaleIcon.setScaleX(1);
            scaleIcon.setScaleY(1);
        }

        // Raised in this order so that delete ends topmost and every icon draws above a content
        // view added after it.
        bringChildToFront(scaleIcon);
        bringChildToFront(extraIcon);
        bringChildToFront(indexIcon);
        bringChildToFront(deleteIcon);
    }

    private void updateCenterFromTouch() {
        // The pinch midpoint is taken into local coordinates with the inverse matrix, clamped to
        // the 0..width by 0..height box, then mapped back, so the scale pivot stays on the sticker
        // even when the fingers are outside it.
        float centerX = (firstTouch.x + secondTouch.x) / 2f;
        float centerY = (firstTouch.y + secondTouch.y) / 2f;
        getMatrix().invert(inverseMatrix);
        float[] points = new float[]{centerX, centerY};
        inverseMatrix.mapPoints(points);

        float w = getLayoutParams().width;
        float h = getLayoutParams().height;
        float px = 0;
        float py = 0;
        float pw = w + 0f;
        float ph = h + 0f;

        if (points[0] < px) {
            points[0] = px;
        } else if (points[0] > pw) {
            points[0] = pw;
        }
        if (points[1] < py) {
            points[1] = 0;
        } else if (points[1] > ph) {
            points[1] = ph;
        }

        getMatrix().mapPoints(points);
        centerX = points[0];
        centerY = points[1];

        center.set(centerX, centerY);
    }

    private void updateCenter() {
        // The view's middle mapped into the same frame as the touches; the scale-icon gesture
        // rotates and scales around it.
        tmpPoints[0] = getLayoutParams().width / 2f;
        tmpPoints[1] = getLayoutParams().height / 2f;
        getMatrix().mapPoints(tmpPoints);
        center.set(tmpPoints[0], tmpPoints[1]);
    }

    /**
     * Reused by updateCenterFromTouch so that it allocates no matrix.
     */
    private Matrix inverseMatrix = new Matrix();

    /**
     * Scratch storage for the parent's screen position in isInsideAlignArea.
     */
    int[] locationOnScreen = new int[2];

    public boolean isInsideAlignArea(float x, float y) {
        // Returns true unless the sticker is a default picture box with defaultData set. Then the
        // raw screen point is made relative to the parent, rotated back by the frame's rotation
        // around its center, and tested against the unrotated area, so a tilted frame is hit only
        // inside its own shape.
        Sticker currentSticker = getSticker();
        if (currentSticker != null) {
            if (currentSticker.clip instanceof ImageBoxClip) {
                if (defaultData != null && ((ImageBoxClip) currentSticker.clip).isDefault()) {
                    if (getParent() instanceof ViewGroup) {
                        ((ViewGroup) getParent()).getLocationOnScreen(locationOnScreen);
                    }
                    float[] points = new float[]{x - locationOnScreen[0], y - locationOnScreen[1]};
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-defaultData.rotation, defaultData.area.centerX(), defaultData.area.centerY());
                    matrix.mapPoints(points);
                    return defaultData.area.contains(points[0], points[1]);
                }
            }
        }
        return true;
    }

    protected void applyGesture() {
        // Runs on each ACTION_MOVE and reports every step, mode 0 included, to
        // TouchCallback.onTransform with the current snap flags.
        switch (touchMode) {
            case 1:
                // Deltas accumulate in startPos rather than being read back from the view, so the
                // unsnapped position keeps following the finger and a snapped view lets go once
                // the finger leaves the tolerance.
                startPos.x += firstTouch.x - prevTouch.x;
                startPos.y += firstTouch.y - prevTouch.y;
                applyPosition(startPos.x, startPos.y);
                refreshLayout();
                onUpdated();
                break;
            case 2: {
                updateCenterFromTouch();
                float dist = distance(firstTouch, secondTouch);
                float angle = angle(firstTouch, secondTouch);
                // Rotation adds the change in finger angle since the last step; scale is the
                // change in finger distance since the last accepted step.
                applyRotation(startRotation += angle - startAngle);
                boolean scaleSuc = applyScale(dist / startDistance);
                refreshLayout();
                startAngle = angle;
                if (scaleSuc) {
                    startDistance = dist;
                }
                onUpdated();
                break;
            }
            case 3: {
                // Mode 3 measures the finger from the center stored at the previous up or attach,
                // so dragging the scale icon rotates and scales around the sticker's middle.
                float dist = distance(center, firstTouch);
                float angle = angle(center, firstTouch);
                applyRotation(startRotation += angle - startAngle);
                boolean scaleSuc = applyScale(dist / startDistance);
                refreshLayout();
                startAngle = angle;
                if (scaleSuc) {
                    startDistance = dist;
                }
                onUpdated();
                break;
            }
        }

        if (touchCallback != null) {
            touchCallback.onTransform(sticker, snappedX, snappedY, snappedRotation, touchMode);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Posted so that the matrix and layout params reflect the first layout pass before the
        // center and children are computed.
        post(new Runnable() {
            @Override
            public void run() {
                updateCenter();
                refreshLayout();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSelect || !isEnabled()) {
            return false;
        }
        // While the border is hidden the view ignores touches, letting them reach views beneath,
        // unless forceSelectable is set.
        if (!showBorderAndIcon && !forceSelectable) {
            return false;
        }

        // Event coordinates are local to this view, which itself moves and rotates; mapping them
        // through getMatrix gives a frame that does not shift with the view, so deltas reflect
        // finger motion only. With one pointer, secondTouch equals firstTouch.
        tmpPoints[0] = event.getX();
        tmpPoints[1] = event.getY();
        getMatrix().mapPoints(tmpPoints);
        firstTouch.set(tmpPoints[0], tmpPoints[1]);
        if (event.getPointerCount() >= 2) {
            tmpPoints[0] = event.getX(1);
            tmpPoints[1] = event.getY(1);
            getMatrix().mapPoints(tmpPoints);
            secondTouch.set(tmpPoints[0], tmpPoints[1]);
        } else {
            secondTouch.set(firstTouch);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downRawPoint.set(event.getRawX(), event.getRawY());
                startPos.set(getX(), getY());
                // A down on the scale icon starts mode 3 with baselines measured from center; a
                // down anywhere else starts a drag.
                if (isTouchInside(event, scaleIcon)) {
                    touchMode = 3;
                    startDistance = distance(center, firstTouch);
                    startAngle = angle(center, firstTouch);
                    startRotation = getRotation();
                    // Picture-box clips track nothing, and their test comes before the plain image
                    // test.
                    Sticker currentSticker = getSticker();
                    if (currentSticker.clip instanceof TextClip) {
                        EventTracker.track("编辑页面", "文字_缩放");
                    } else if (currentSticker.clip instanceof DoodleClip) {
                        EventTracker.track("编辑页面", "涂鸦_缩放");
                    } else if (currentSticker.clip instanceof ImageBoxClip) {
                    } else if (currentSticker.clip instanceof ImageClip) {
                        EventTracker.track("编辑页面", "添加图片_缩放");
                    }

                } else {
                    touchMode = 1;
                }
                if (touchCallback != null) {
                    touchCallback.onActionDown(sticker);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch mode from whatever mode was active and resets
                // the baselines, so the first pinch step causes no jump.
                touchMode = 2;
                startDistance = distance(firstTouch, secondTouch);
                startAngle = angle(firstTouch, secondTouch);
                startRotation = getRotation();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture with mode 0; the remaining finger does
                // nothing until a new down.
                if (touchCallback != null && touchMode == 2) {
                    touchCallback.onScaleTouched(sticker);
                }
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has moved 5 screen pixels, the border and icons hide for the
                // rest of the drag; a scale-icon drag keeps them, so the icon stays visible under
                // the finger.
                if (showBorderAndIcon && (Math.abs(event.getRawX() - downRawPoint.x) >= 5 ||
                        Math.abs(event.getRawY() - downRawPoint.y) >= 5) && touchMode != 3) {
                    if (borderView.getVisibility() == VISIBLE) {
                        setShowBorderAndIconState(false);
                    }
                }

                applyGesture();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Refreshes the pivot, because the gesture may have moved or resized the view.
                updateCenter();
                long thisClickTime = System.currentTimeMillis();
                // A tap must be under 200 ms, under 5 raw pixels from the down point, and under
                // touchSlop since the last event. Icon hits are checked in the order delete,
                // extra, index. Then a second tap within 200 ms of the previous up counts as a
                // click, and anything else becomes onMove. A tap on an icon is not reported as
                // the end of a gesture, so what the icon changed is not taken for a move.
                boolean onIcon = false;
                if (touchMode == 1
                        && thisClickTime - downTime < 200
                        && Math.abs(event.getRawX() - downRawPoint.x) < 5
                        && Math.abs(event.getRawY() - downRawPoint.y) < 5
                        && (Math.abs(firstTouch.x - prevTouch.x) < touchSlop
                        && Math.abs(firstTouch.y - prevTouch.y) < touchSlop)
                ) {
                    // Mode 4 marks the tap as handled; it lasts only until the reset below.
                    touchMode = 4;
                    onIcon = isTouchInside(event, deleteIcon) || isTouchInside(event, extraIcon)
                            || isTouchInside(event, indexIcon);
                    if (isTouchInside(event, deleteIcon)) {
                        // A delete icon disabled by setCanDelete still shows, but a tap on it is
                        // dropped.
                        if (isDeleteEnabled() && operationListener != null) {
                            operationListener.onDelete(this);
                        }
                    } else if (isTouchInside(event, extraIcon)) {
                        if (operationListener != null) {
                            operationListener.onExtra(this);
                        }
                    } else if (isTouchInside(event, indexIcon)) {
                        if (operationListener != null) {
                            operationListener.onIndex(this);
                        }
                    } else if (canDoubleClick && thisClickTime - lastClickTime < 200) {
                        if (operationListener != null) {
                            operationListener.onClick(this);
                        }
                    } else {
                        if (operationListener != null) {
                            operationListener.onMove(this, event.getRawX(), event.getRawY());
                        }
                    }
                } else {
                    // Anything that is not a tap ends as a finished gesture; a release over the
                    // scale icon also reports onScaleTouched before onStickerMoved.
                    if (touchCallback != null) {
                        if (isTouchInside(event, scaleIcon)) {
                            touchCallback.onScaleTouched(sticker);
                        }
                        touchCallback.onStickerMoved(sticker);
                    }
                }
                touchMode = 0;
                if (showBorderAndIcon) {
                    if (borderView.getVisibility() != VISIBLE) {
                        setShowBorderAndIconState(true);
                    }
                }
                // Recorded on every up, tap or not, so a double tap needs two quick ups in a row.
                lastClickTime = thisClickTime;

                if (touchCallback != null && !onIcon) {
                    touchCallback.onActionUp(sticker);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel restores the border and icons as an up does, but dispatches no taps.
                if (showBorderAndIcon) {
                    if (borderView.getVisibility() != VISIBLE) {
                        setShowBorderAndIconState(true);
                    }
                }
                if (touchCallback != null) {
                    touchCallback.onActionUp(sticker);
                }
                break;
        }
        // Stored after handling so that the next move's delta spans one event.
        prevTouch.x = firstTouch.x;
        prevTouch.y = firstTouch.y;
        return true;
    }

    public void refreshLayout() {
        // Uses the layout params rather than the measured size, so a setLayoutParams call is
        // reflected at once.
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        layoutIcons(width, height);
        layoutBorder(width, height);
        layoutContent(width, height);
    }

    public void setCanDelete(boolean canDelete) {
        this.deleteIcon.setEnabled(canDelete);
    }

    public void setCanDoubleClick(boolean canDoubleClick) {
        this.canDoubleClick = canDoubleClick;
    }

    public void setCanIndex(boolean canIndex) {
        this.indexIcon.setEnabled(canIndex);
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public void setContentView(View contentView) {
        // Setting the same attached view again does nothing. The old view is removed only if it is
        // this view's child, and the new one is added only if it has no parent, so a view still
        // attached elsewhere is stored but not shown here.
        if (contentView != null && this.contentView == contentView && contentView.getParent() != null) {
            return;
        }
        if (this.contentView != null && this.contentView.getParent() == this) {
            removeView(this.contentView);
        }
        this.contentView = contentView;
        if (contentView != null && contentView.getParent() == null) {
            addView(contentView);
        }
    }

    /**
     * A picture box's frame; a box takes taps even while it shows no border.
     */
    public void setDefaultData(LineAssistView.AlignTarget defaultData) {
        this.defaultData = defaultData;
        this.forceSelectable = defaultData != null;
    }

    public void setExtraIcon(@DrawableRes int resId) {
        extraIcon.setImageDrawable(getResources().getDrawable(resId));
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setShowBorder(boolean showBorder) {
        // Changes only the border; the icons and showBorderAndIcon, which gates touches, stay as
        // they are.
        borderView.setVisibility(showBorder ? VISIBLE : INVISIBLE);
    }

    public void setShowBorderAndIcon(boolean showBorderAndIcon) {
        // Also gates touches: with false, onTouchEvent ignores the view unless forceSelectable is
        // set.
        this.showBorderAndIcon = showBorderAndIcon;
        setShowBorderAndIconState(showBorderAndIcon);
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        // Sets the visibility at once, even while the icons are hidden as a whole.
        deleteIcon.setVisibility(showDelete ? VISIBLE : INVISIBLE);
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
        extraIcon.setVisibility(showExtra ? VISIBLE : INVISIBLE);
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        setShowIconState(showIcon);
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
        indexIcon.setVisibility(showIndex ? VISIBLE : INVISIBLE);
    }

    public void setShowScale(boolean showScale) {
        this.showScale = showScale;
        scaleIcon.setVisibility(showScale ? VISIBLE : INVISIBLE);
    }

    public void setSticker(@NonNull Sticker sticker) {
        // Places and sizes the view from the area: position minus ICON_HALF and size plus
        // ICON_SIZE. It returns early, without layout, if the params, the area or this view's
        // layout params are missing, so the view must already have layout params. A flip flag only
        // ever sets a scale of -1; a false flag leaves the current scale.
        this.sticker = sticker;

        VisibilityParams params = sticker.params;
        if (params == null) {
            return;
        }
        AreaF area = params.area;
        if (area == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        super.setX(area.x() - ICON_HALF);
        super.setY(area.y() - ICON_HALF);
        layoutParams.width = Math.round(area.w() + ICON_SIZE);
        layoutParams.height = Math.round(area.h() + ICON_SIZE);
        setLayoutParams(layoutParams);

        super.setRotation(area.r);
        if (params.vFlip) {
            setScaleY(-1);
        }
        if (params.hFlip) {
            setScaleX(-1);
        }
        refreshLayout();
        onUpdated();
    }

    public void setStickerRotation(float degree) {
        // Sets the rotation directly, with no snapping, and keeps the area's rotation in step.
        super.setRotation(degree);
        sticker.params.area.r(degree);
    }

    public void setTargetAlignPos(PointF targetAlignPos) {
        this.targetAlignPos = targetAlignPos;
    }

    public void setTargetAlignRotation(float targetAlignRotation) {
        this.targetAlignRotation = targetAlignRotation;
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public void resetSnap() {
        // Clears only the rotation snap flag; the position flags are recomputed on every
        // applyPosition.
        snappedRotation = false;
    }

    public interface OperationListener {
        void onDelete(StickerView view);

        void onExtra(StickerView view);

        void onClick(StickerView view);

        void onIndex(StickerView view);

        void onMove(StickerView view, float rawX, float rawY);
    }

    /**
     * Gives empty defaults for every callback except onDelete, which subclasses must implement.
     */
    public abstract static class OperationAdapter implements OperationListener {

        @Override
        public void onClick(StickerView view) {

        }

        @Override
        public void onExtra(StickerView view) {

        }

        @Override
        public void onMove(StickerView view, float rawX, float rawY) {

        }

        @Override
        public void onIndex(StickerView view) {

        }
    }

    public interface TouchCallback {
        void onActionDown(Sticker sticker);

        void onActionUp(Sticker sticker);

        void onStickerMoved(Sticker sticker);

        void onScaleTouched(Sticker sticker);

        /**
         * touchMode carries the gesture codes documented on the field.
         */
        void onTransform(Sticker sticker, boolean snappedX, boolean snappedY, boolean snappedRotation, int touchMode);
    }

    public float getContentW() {
        // The content size is the layout size less the icon margin, matching what applyScale
        // writes to the area.
        return getLayoutParams().width - ICON_SIZE;
    }

    public float getContentH() {
        return getLayoutParams().height - ICON_SIZE;
    }

    public View getContentView() {
        return contentView;
    }

    public ImageView getIndexIcon() {
        return indexIcon;
    }

    public OperationListener getOperationListener() {
        return operationListener;
    }

    public PointF getOriginalPoint() {
        // The content's top-left in the parent, taken from the unrotated position; rotation and
        // flip are not applied.
        return new PointF(getX() + ICON_HALF, getY() + ICON_HALF);
    }

    @NonNull
    public Sticker getSticker() {
        return sticker;
    }

    public TouchCallback getTouchCallback() {
        return touchCallback;
    }

    public boolean isDeleteEnabled() {
        // Reflects setCanDelete; ACTION_UP checks it before calling onDelete.
        return deleteIcon.isEnabled();
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    public boolean isShowBorderAndIcon() {
        return showBorderAndIcon;
    }

    public boolean isForceSelectable() {
        return forceSelectable;
    }

    public void setIndexWithIcon(boolean isShow, @DrawableRes int resId) {
        // Shows or hides the index icon through setShowIndex, then swaps its drawable.
        setShowIndex(isShow);
        indexIcon.setImageDrawable(getResources().getDrawable(resId));
    }
}
