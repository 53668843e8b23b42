/*
 * Shows an image that the user paints over with a brush to mark an area, then fills or restores
 * that area off the UI thread. Single-finger touches build a path and a list of StrokePoint, and
 * onDraw redraws that path into maskBitmap on every frame while showing it as a translucent
 * overlay. Two fingers instead pan and zoom the view itself through its scale and translation.
 * Lifting the finger disables the view and posts doInpaint to a HandlerThread, which either
 * restores source pixels under the mask or runs an inpainting routine on a copy of inpaintBitmap,
 * then reports through InpaintCallback. setSourceBitmap must be called before any drawing or
 * inpainting, because it creates the bitmaps, canvases and worker.
 */
package prilaren.com.pack.activity.retouch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.prilaren.hdl.inpaint.Inpaint;
import com.prilaren.jni.retouch.PMRetouchUtil;
import com.prilaren.jni.retouch.RetouchJniUtil;
import com.prilaren.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.dialog.PopupDialog;
import prilaren.com.pack.helper.PlatformHelper;
import prilaren.com.pack.utils.ToastUtils;
import prilaren.com.pack.utils.BitmapUtils;

public class RetouchView extends View {

    // 1: PMRetouchUtil, 2: Inpaint, otherwise RetouchJniUtil
    private static final int platform =
            PlatformHelper.isPmRetouchEnabled() ? 1 : 2;
    /**
     * Mask strokes and the opaque background behind them in tempBitmap always use opposite
     * colours: white on black for platform 1, black on white otherwise.
     */
    private static final int maskColor = platform ==
            1 ? 0xFFFFFFFF : 0xFF000000;
    private static final int backgroundColor = platform == 1
            ? 0xFF000000 : 0xFFFFFFFF;

    /**
     * Last single-finger touch position in view coordinates; the brush circle and single-tap dots
     * are drawn here.
     */
    private PointF currentPoint = new PointF();
    private final Path strokePath = new Path();
    private final List<StrokePoint> strokePoints = new ArrayList<>(100);
    /**
     * Brush size in unscaled view units, with a floor of 1. setRadius divides by the view scale,
     * so the brush keeps its on-screen size as the zoom changes.
     */
    private float radius = 80 * 2f;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP, so the brush circle only shows while a finger
     * is down.
     */
    private boolean showCurrPoint = false;

    private final Paint circlePaint = new Paint();
    private final Paint strokePaint = new Paint();
    private final Xfermode dstOverMode = new PorterDuffXfermode(PorterDuff.Mode
            .DST_OVER);
    private final Xfermode srcOverMode = new PorterDuffXfermode(PorterDuff.Mode
            .SRC_OVER);
    private final Xfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode
            .DST_OUT);
    private final Xfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode
            .DST_IN);

    private MotionListener motionListener;
    private InpaintCallback callback;
    private Bitmap sourceBitmap;
    private Bitmap inpaintBitmap;
    /**
     * Transparent except for the current stroke, which onDraw clears and redraws on every frame.
     */
    private Bitmap maskBitmap;
    /**
     * Opaque copy of the mask (background colour plus maskBitmap) that the inpainting routines
     * receive.
     */
    private Bitmap tempBitmap;
    private android.os.Handler workHandler;
    private Canvas inpaintCanvas;
    private Canvas maskCanvas;
    private Canvas tempCanvas;
    private int editType;
    /**
     * Set by any two-pointer event and cleared only by the next ACTION_DOWN. This means lifting
     * the last finger after a pinch never starts inpainting.
     */
    private boolean multiTouch;
    /**
     * True only after an ACTION_MOVE and reset by every single-pointer event, so the translucent
     * path overlay is hidden after a tap and after lifting.
     */
    private boolean pathDrawn;
    private double lastDistance = 0;
    private PointF lastMidPoint;
    private final Matrix transformMatrix = new Matrix();

    public RetouchView(Context context) {
        super(context);

        initPaints();
    }

    /**
     * Discards any earlier stroke. Each StrokePoint records the radius and editType current at the
     * time it is added.
     */
    private void startStroke(PointF point) {
        strokePoints.clear();
        strokePoints.add(new StrokePoint(point, radius, editType));

        strokePath.reset();
        strokePath.moveTo(point.x, point.y);
    }

    private void addStrokePoint(PointF point) {
        strokePoints.add(new StrokePoint(point, radius, editType));

        strokePath.lineTo(point.x, point.y);
    }

    /**
     * The matrix mirrors the view transform by scaling about the centre and then translating, and
     * the four view corners are mapped through it. Any edge pulled inside the view is shifted
     * back. Example: w=1000, scale 2, tx=600 maps the left edge to 500-1000+600=100, so tx becomes
     * 500. Because the scale is at least 1, the scaled width is at least w, so at most one
     * horizontal and one vertical correction applies.
     */
    private void clampToBounds() {
        float scale = getScaleX();

        // Zoom-out below 1 is allowed during a pinch (setScale goes down to 0.7) but snaps back
        // here when a finger lifts.
        if (scale < 1) {
            scale = 1;
            setScale(scale);
        }

        float w = getWidth();
        float h = getHeight();
        float tx = getTranslationX();
        float ty = getTranslationY();

        transformMatrix.reset();
        transformMatrix.postScale(scale, scale, w / 2, h / 2);
        transformMatrix.postTranslate(tx, ty);

        float[] bounds = new float[]{0, 0, w, h};
        transformMatrix.mapPoints(bounds);

        if (bounds[0] > 0) {
            setTranslationX(tx - bounds[0]);
        }
        if (bounds[1] > 0) {
            setTranslationY(ty - bounds[1]);
        }
        if (bounds[2] < w) {
            setTranslationX(tx + w - bounds[2]);
        }
        if (bounds[3] < h) {
            setTranslationY(ty + h - bounds[3]);
        }
    }

    private void clearStroke() {
        strokePoints.clear();
        strokePath.reset();
    }

    /**
     * Runs the inpainting routine chosen by platform. work is passed as the source and is then
     * read back as the result, so the routine must write its output into that bitmap. Returns
     * false only when an Exception is thrown; errors that are not Exceptions propagate to the
     * worker.
     */
    private boolean runInpaint(Bitmap source, Bitmap mask) {
        long start = System.currentTimeMillis();
        Logger.log("RetouchView", "inpaintPixMixAlexScaleJ: start");

        try {
            if (platform == 1) {
                PMRetouchUtil.inpaint(source, mask);
            } else if (platform == 2) {
                Inpaint.inpaintPixMixAlex(source, mask);
            } else {
                RetouchJniUtil.init(source.getWidth(), source.getHeight());
                RetouchJniUtil.inpaintJFA(source, mask, mask, source);
                RetouchJniUtil.dispose();
            }

        } catch (Exception e) {
            Logger.error("RetouchView", "onUpdateMask: ", e);
            return false;
        }

        Logger.log("RetouchView", "inpaintPixMixAlexScaleJ: " + (System.currentTimeMillis() - start));

        return true;
    }

    /**
     * Pinch zoom and pan with exactly two pointers. Each ACTION_MOVE applies only the change since
     * the previous event: the distance change feeds the scale, and the midpoint shift feeds the
     * translation. Listeners receive a null point for these events.
     */
    private boolean handleMultiTouch(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            // Records the baseline for the first MOVE. It also drops the stroke the first finger
            // had started, so the pinch never reaches the mask.
            case MotionEvent.ACTION_POINTER_DOWN: {
                PointF p1 = new PointF(event.getX(0), event.getY(0));
                PointF p2 = new PointF(event.getX(1), event.getY(1));
                lastDistance = distance(p1, p2);
                lastMidPoint = new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);

                clearStroke();
                motionListener.onPointerDown(null, event);

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                PointF p1 = new PointF(event.getX(0), event.getY(0));
                PointF p2 = new PointF(event.getX(1), event.getY(1));

                double currDistance = distance(p1, p2);
                // The change is measured against the distance at the previous event. Example:
                // fingers moving 200 px further apart on a 1000 px wide view add 0.2 to the scale.
                float scaleChange = (float) ((currDistance - lastDistance) / getWidth());
                setScale(getScaleX() + scaleChange);

                PointF currMidPoint = new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
                // Example: if the midpoint moves 30 px right between events, translationX grows by
                // 30. This is not clamped until a pointer lifts.
                float tx = getTranslationX() + (currMidPoint.x - lastMidPoint.x);
                float ty = getTranslationY() + (currMidPoint.y - lastMidPoint.y);
                translateTo(tx, ty);
                lastDistance = currDistance;
                lastMidPoint = currMidPoint;

                motionListener.onMultiMove(null, event);

                break;
            }
            // Snaps the zoom back to at least 1 and pulls the edges back in once the pinch ends.
            case MotionEvent.ACTION_POINTER_UP: {
                clampToBounds();
                motionListener.onPointerUp(null, event);
            }
        }

        invalidate();

        return true;
    }

    private void initPaints() {
        // for path
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        // for current point
        circlePaint.setColor(0xFF5ECAB2);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    private void enableView() {
        setEnabled(true);
    }

    /**
     * Called from the worker, or from whatever thread runs postAction. Re-enabling is posted to
     * the UI thread, and a null result skips onResult.
     */
    private void finishInpaint(boolean sharpen, Bitmap result) {
        post(this::enableView);
        if (result != null) {
            callback.onResult(result, sharpen);
        }
        postInvalidate();
    }

    /**
     * Runs on the worker thread while the view is disabled. Because onDraw returns early while
     * disabled, the UI thread does not rewrite maskBitmap or change strokePaint while this method
     * uses them. Every path through here calls onStart and then onFinish.
     */
    private void doInpaint(boolean sharpen, ResultCallback<Bitmap> resultCallback) {
        callback.onStart();

        // Restore mode puts original pixels back under the stroke by punching out the stroked area
        // and then drawing the source beneath what remains. It needs no size checks or timeout.
        if (sharpen) {
            strokePaint.setColor(maskColor);

            // remove stroked area from inpaint result
            strokePaint.setXfermode(dstOutMode);
            inpaintCanvas.drawBitmap(maskBitmap, 0, 0, strokePaint);

            // fill the cleared area from source
            strokePaint.setXfermode(dstOverMode);
            inpaintCanvas.drawBitmap(sourceBitmap, 0, 0, strokePaint);

            resultCallback.onResult(inpaintBitmap);
        } else {
            // Both checks use a threshold of 50 on the mask. Rejected strokes still go through
            // resultCallback with null, so the view is re-enabled.
            if (BitmapUtils.isAreaTooSmall(maskBitmap, 50)) {
                ToastUtils.show(com.accordion.mockup.R.string.Retouch_area_too_small);
                resultCallback.onResult(null);
                callback.onFinish();
                return;
            } else if (BitmapUtils.isAreaTooBig(maskBitmap, maskColor, 50)) {
                ToastUtils.show(com.accordion.mockup.R.string.Retouch_area_too_big);
                resultCallback.onResult(null);
                callback.onFinish();
                return;
            }

            // give up with no result if inpainting takes longer than two seconds
            boolean[] doneArray = new boolean[]{false};
            postDelayed(() -> {
                synchronized (doneArray) {
                    if (!doneArray[0]) {
                        callback.postAction(() -> {
                            synchronized (doneArray) {
                                if (!doneArray[0]) {
                                    doneArray[0] = true;
                                    resultCallback.onResult(null);
                                }
                            }
                        });
                    }
                }
            }, 1000 * 2);

            // The routine receives an opaque mask: the background colour everywhere, with the
            // stroke in maskColor on top.
            tempCanvas.drawColor(backgroundColor);
            tempCanvas.drawBitmap(maskBitmap, 0, 0, null);
            // Working on a copy of inpaintBitmap lets successive edits build on earlier results,
            // and inpaintBitmap stays untouched if the run fails or times out.
            Bitmap work = inpaintBitmap.copy(Bitmap.Config.ARGB_8888, true);
            boolean success = runInpaint(work, tempBitmap);

            synchronized (doneArray) {
                if (doneArray[0]) {
                    work.recycle();
                    callback.onFinish();
                    return;
                }
                doneArray[0] = true;
            }

            if (success) {
                inpaintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                inpaintCanvas.drawBitmap(work, 0, 0, null);
            }
            work.recycle();

            if (success) {
                // keep the result only where the source is opaque
                strokePaint.setColor(maskColor);
                // DST_IN multiplies the result's alpha by the source's alpha, so areas that are
                // transparent in the source stay transparent.
                strokePaint.setXfermode(dstInMode);
                inpaintCanvas.drawBitmap(sourceBitmap, 0, 0, strokePaint);

                resultCallback.onResult(inpaintBitmap);
            } else {
                resultCallback.onResult(null);
            }
        }

        callback.onFinish();
    }

    /**
     * Does nothing while a previous run is in progress (view disabled), before a worker exists, or
     * after the bitmaps are recycled. The caller guarantees that strokePoints is not empty. The
     * first point's type decides the mode: 1 means restore, anything else means inpaint.
     */
    private void startInpaint() {
        if (!isEnabled()
                || workHandler == null
                || inpaintBitmap == null
                || inpaintBitmap.isRecycled()) {
            return;
        }
        setEnabled(false);

        List<StrokePoint> points = strokePoints;
        strokePaint.setStrokeWidth(points.get(0).width);
        boolean sharpen = points.get(0).type == 1;

        ResultCallback<Bitmap> resultCallback = bm -> finishInpaint(sharpen, bm);

        workHandler.post(() -> doInpaint(sharpen, resultCallback));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // While inpainting runs, nothing is drawn and the mask is left alone for the worker.
        if (!isEnabled()) {
            return;
        }

        // During a pinch neither the overlay nor the mask is redrawn.
        if (multiTouch) {
            super.onDraw(canvas);
            return;
        }

        if (strokePoints != null && !strokePoints.isEmpty()) {
            strokePaint.setStrokeWidth(strokePoints.get(0).width);
        }

        strokePaint.setXfermode(srcOverMode);

        if (strokePath != null) {
            if (maskCanvas != null) {
                strokePaint.setColor(maskColor);

                // The mask is rebuilt from scratch on every frame, so it always holds exactly the
                // current stroke. A single-point stroke is drawn as a dot, which appears round
                // because of the round cap.
                maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                if (strokePoints.size() == 1) {
                    maskCanvas.drawPoint(currentPoint.x, currentPoint.y, strokePaint);
                } else {
                    maskCanvas.drawPath(strokePath, strokePaint);
                }
            }

            if (pathDrawn) {
                strokePaint.setColor(0xA05ECAB2);
                canvas.drawPath(strokePath, strokePaint);
            }
        }

        if (showCurrPoint) {
            // The circle's radius is radius/2, so its diameter equals the brush size. Dividing the
            // outline by the scale keeps it about 3 px on screen.
            circlePaint.setStrokeWidth(3 / getScaleX());
            canvas.drawCircle(currentPoint.x, currentPoint.y, radius / 2, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, touches are not consumed; the same happens for gestures with three or
        // more pointers.
        if (!isEnabled()) {
            return false;
        }

        if (event.getPointerCount() > 2) {
            return false;
        }

        if (event.getPointerCount() == 2) {
            multiTouch = true;
            return handleMultiTouch(event);
        }

        PointF point = new PointF(event.getX(), event.getY());
        currentPoint = point;
        pathDrawn = false;

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                showCurrPoint = true;
                startStroke(point);
                motionListener.onDown(point, event);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                addStrokePoint(point);
                pathDrawn = true;
                motionListener.onMove(point, event);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                showCurrPoint = false;
                // Only a single-finger stroke that was never interrupted by a second pointer is
                // sent for inpainting.
                if (!multiTouch && strokePoints.size() > 0) {
                    startInpaint();
                } else {
                    invalidate();
                }
                motionListener.onUp(point, event);
                break;
        }

        return true;
    }

    /**
     * sourceBitmap is the bitmap that was passed to setSourceBitmap, not a copy, so the caller's
     * bitmap is passed to BitmapUtils.recycle as well.
     */
    public void recycleBitmaps() {
        BitmapUtils.recycle(sourceBitmap);
        BitmapUtils.recycle(inpaintBitmap);
        BitmapUtils.recycle(maskBitmap);
        BitmapUtils.recycle(tempBitmap);
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public void setInpaintCallback(InpaintCallback callback) {
        this.callback = callback;
    }

    public void setMotionListener(MotionListener listener) {
        this.motionListener = listener;
    }

    /**
     * Converts an on-screen size to unscaled view units. Example: 160 at scale 2 becomes 80.
     * Values of 1 or less are raised to 1.
     */
    public void setRadius(float radius) {
        this.radius = radius / getScaleX();
        if (this.radius <= 1) {
            this.radius = 1;
        }
    }

    public void setRadius(int radius) {
        this.radius = radius / getScaleX();
        if (this.radius <= 1) {
            this.radius = 1;
        }
    }

    /**
     * Clamps the scale to 0.7–7.0 and keeps the brush's on-screen size. Example: radius 80 at
     * scale 1 → r=80, and at the new scale 2 radius becomes 40.
     */
    public void setScale(float scale) {
        scale = Math.min(Math.max(0.7f, scale), 7.0f);
        float r = radius * getScaleX();
        setScaleX(scale);
        setScaleY(scale);
        setRadius(r);
    }

    public void setShowCurrPoint(boolean showCurrPoint) {
        this.showCurrPoint = showCurrPoint;
    }

    public Bitmap getInpaintBm() {
        return inpaintBitmap;
    }

    /**
     * inpaintBitmap starts as a mutable ARGB_8888 copy of the source, and the mask and temp
     * bitmaps match its size. The brush position is centred.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        // Each call starts a new HandlerThread and quits the previous one. Inpaint work is
        // serialised on it.
        if (workHandler != null) {
            workHandler.getLooper().quitSafely();
        }
        HandlerThread thread = new HandlerThread("inpaintThread");
        thread.start();
        workHandler = new android.os.Handler(thread.getLooper());

        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();

        this.sourceBitmap = sourceBitmap;
        inpaintBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        inpaintCanvas = new Canvas(inpaintBitmap);
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        tempBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(tempBitmap);

        currentPoint.set(w / 2f, h / 2f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreates the worker after a detach, provided a bitmap was already set.
        if (workHandler == null && sourceBitmap != null) {
            HandlerThread thread = new HandlerThread("inpaintThread");
            thread.start();
            workHandler = new android.os.Handler(thread.getLooper());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // quitSafely lets messages that are already due still run. Clearing the handler turns
        // startInpaint and postToWorker into no-ops.
        if (workHandler != null) {
            workHandler.getLooper().quitSafely();
            workHandler = null;
        }
        super.onDetachedFromWindow();
    }

    public boolean isShowCurrPoint() {
        return showCurrPoint;
    }

    /**
     * Stretches the patch over the whole of inpaintBitmap on the caller's thread.
     */
    public void drawPatch(Bitmap patch) {
        int w = inpaintBitmap.getWidth();
        int h = inpaintBitmap.getHeight();

        inpaintCanvas.drawBitmap(patch, null, new Rect(0, 0, w, h), null);
    }

    /**
     * Silently drops the action when no worker exists.
     */
    public void postToWorker(Runnable action) {
        if (workHandler != null) {
            workHandler.post(action);
        }
    }

    /**
     * Not clamped; clampToBounds runs only when a pointer lifts.
     */
    public void translateTo(float x, float y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    private double distance(PointF p1, PointF p2) {
        float dx = (p1.x - p2.x);
        float dy = (p1.y - p2.y);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * During a run, onStart and onFinish are called from the worker. postAction is used only by
     * the two-second timeout, to deliver the null result.
     */
    public interface InpaintCallback {
        void postAction(@Nullable PopupDialog.Callback callback);

        void onStart();

        void onResult(Bitmap result, boolean sharpen);

        void onFinish();
    }
}
