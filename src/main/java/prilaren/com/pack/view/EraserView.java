/*
 * Touch-driven drawing view that paints strokes in pen mode or, in eraser mode, scales down the
 * alpha of already-drawn pixels under the stroke using DST_IN, with undo and redo. It keeps two
 * view-sized bitmaps: strokeBitmap holds all finished strokes on top of any loaded base bitmap,
 * and resultBitmap is rebuilt from it plus the stroke in progress on each move and is what onDraw
 * shows. A touch runs startStroke, moveStroke, finishStroke; finishing records the stroke as a
 * copied Path and Paint, then copies resultBitmap back into strokeBitmap. Undo and redo move
 * recorded strokes between two lists and call redraw(), which rebuilds both bitmaps from the base
 * bitmap, if any, and replays each remaining stroke.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.utils.DensityUtils;

public class EraserView extends View {

    /**
     * Set by a saved stroke, a redo, a loaded base bitmap or resized buffers; cleared only when
     * undo removes the last stroke and there is no base bitmap.
     */
    private boolean dirty;//是否进行过绘制操作

    private int mode = 1;//当前模式, 1画笔, 2橡皮

    private int penSizeProgress = 20;//进度, [0, 100]
    /**
     * Starting width in pixels until setPenSizeProgress recomputes it from progress.
     */
    private int penSize = 25;
    private int eraserSizeProgress = 20;
    private int eraserSize = 25;

    private int penAlphaProgress = 100;//画笔透明度
    private int penAlpha = 255;
    /**
     * Alpha the paint takes in eraser mode; with DST_IN, 0 clears covered pixels fully, and higher
     * values keep part of them.
     */
    private int eraserAlpha = 0;

    private Path currentPath;//当前绘制路径 这个路径保存当前笔序的路径
    /**
     * The previous touch point, used as the control point of each quadratic segment in moveStroke.
     */
    private float lastX;
    private float lastY;
    private Paint paint;
    /**
     * A null Xfermode means the pen draws normally over existing pixels.
     */
    private Xfermode paintXfermode, eraserXfermode;

    private Bitmap strokeBitmap;//显示已绘制的每一步笔序
    private Canvas strokeCanvas;

    private Bitmap resultBitmap;//显示完整的笔序 = strokeBitmap + currentPath
    private Canvas resultCanvas;

    private Bitmap baseBitmap;//各种Bitmap处理 会用到
    private Matrix baseMatrix;

    private List<DrawAction> undoStrokes;//已完成的笔序 撤回时从这里取出
    private List<DrawAction> redoStrokes;

    /**
     * Applied only at draw and save time; the stored pen and eraser sizes stay unscaled.
     */
    private float drawScale = 1.0f;//当画布进行缩放时, 画笔的粗细应做出相应修改

    private Callback callback;

    public interface Callback {
        void onPaintingChanged(boolean paintingOver);
        void onStrokesChanged();
    }

    public EraserView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        //笔触
        paint.setStrokeWidth(penSize);
        paint.setColor(0xFFFFFFFF);
        //画笔模式
        paintXfermode = null;
        //橡皮擦模式
        eraserXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(paintXfermode);
    }

    private void createBuffers() {
        // Buffers take the view's current size, so this must run after layout; a zero width or
        // height makes createBitmap throw.
        strokeBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);

        resultBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        resultCanvas = new Canvas(resultBitmap);
    }

    private void saveStroke() {

        if (undoStrokes == null) {
            undoStrokes = new ArrayList<>();
        }

        // The path and paint are copied because currentPath is reset and the shared paint changes
        // mode, width and alpha after the stroke ends.
        Path pt = new Path(currentPath);
        Paint pa = new Paint(paint);
        // Scaling here makes the replay in redraw match what moveStroke drew: a pen of 25 at
        // drawScale 2 is stored as 50.
        pa.setStrokeWidth(pa.getStrokeWidth() * drawScale);//画笔粗细随着画布放大而放大
        PathAction undo = new PathAction();
        undo.path = pt;
        undo.paint = pa;

        undoStrokes.add(undo);

        //清空重做列表
        if (redoStrokes != null) {
            // A new stroke replaces the undone history, so redo is no longer possible.
            redoStrokes.clear();
        }

        dirty = true;
        if (callback != null) {
            callback.onStrokesChanged();
        }
    }

    /**
     * 判断是否可以重做
     */
    public boolean canRedo() {
        return redoStrokes != null && redoStrokes.size() > 0;
    }

    /**
     * 判断是否可以撤回
     */
    public boolean canUndo() {
        return undoStrokes != null && undoStrokes.size() > 0;
    }

    /**
     * 画笔透明度逻辑对应
     * progress [0, 100]
     * alpha [55, 255]
     */
    public int progressToAlpha(int progress) {
        // Example: progress 0 gives 55, 50 gives 155, and 100 gives 255.
        return (int) (progress / 100.0f * 200.0f + 55.0f);
    }

    public int progressToEraserAlpha(int progress) {
        // The reverse of the pen mapping: progress 0 gives 200, 50 gives 100, and 100 gives 0, so
        // a higher progress erases more.
        return (int) ((100 - progress) * 200 * 1.0f / 100.0f);
    }

    /**
     * 笔触和橡皮擦笔触 逻辑对应
     * progress [0, 100]
     * size [5px, 5px + 50dp]
     */
    public int progressToSize(int progress) {
        // Integer division truncates: if dp(50) is 100, progress 33 gives 100 * 33 / 100 + 5 = 38.
        return DensityUtils.dp(50.0f) * progress / 100 + 5;
    }

    public int getEraserSize() {
        return eraserSize;
    }

    public int getEraserSizeProgress() {
        return eraserSizeProgress;
    }

    public int getMode() {
        return mode;
    }

    public int getPenAlpha() {
        return penAlpha;
    }

    public int getPenColor() {
        return paint.getColor();
    }

    public int getPenSize() {
        return penSize;
    }

    public int getPenSizeProgress() {
        return penSizeProgress;
    }

    /**
     * 当绘制状态结束时调用, eg:笔序结束
     */
    public void notifyTouchUp() {
        // On ACTION_UP this runs after finishStroke, which may already have reported true, so the
        // listener can hear true twice for one stroke.
        if (callback != null) {
            callback.onPaintingChanged(true);
        }
    }

    /**
     * 当绘制状态开始时调用, eg:笔序开始
     */
    public void startStroke(float x, float y) {
        lastX = x;
        lastY = y;

        if (currentPath == null) {
            currentPath = new Path();
        }
        // moveTo starts a new contour at the touch point.
        currentPath.moveTo(x, y);

        if (callback != null) {
            callback.onPaintingChanged(false);
        }

        // Before the buffers exist, nothing is drawn here; moveStroke creates them.
        if (resultBitmap == null || resultBitmap.isRecycled()) {
            return;
        }

        // resultBitmap is reset to the finished strokes only.
        resultBitmap.eraseColor(Color.TRANSPARENT);
        resultCanvas.drawBitmap(strokeBitmap, 0, 0, null);
    }

    public void moveStroke(float x, float y) {
        // Each segment runs to the midpoint between the last and new points, with the last point
        // as control, to smooth the line; last (0,0) and new (10,4) end the segment at (5,2).
        currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);

        // Lazy creation covers a first stroke with no loaded bitmap; the view must already be laid
        // out.
        if (strokeBitmap == null) {
            createBuffers();
        }

        // 橡皮模式下, 没有可擦除的内容时不绘制
        if (mode == 2 && !dirty) {
            return;
        }

        if (resultBitmap == null || resultBitmap.isRecycled()) {
            return;
        }

        // Each move redraws the finished strokes plus the whole current path, so overlapping
        // segments of one eraser stroke are applied once, not repeatedly.
        resultBitmap.eraseColor(Color.TRANSPARENT);
        resultCanvas.drawBitmap(strokeBitmap, 0, 0, null);

        float strokeWidth = paint.getStrokeWidth();

        // The width is scaled for this draw only and then restored.
        paint.setStrokeWidth(strokeWidth * drawScale);
        resultCanvas.drawPath(currentPath, paint);
        paint.setStrokeWidth(strokeWidth);
        invalidate();

        lastX = x;
        lastY = y;
    }

    /**
     * 当绘制状态结束时调用, eg:笔序结束
     */
    public void finishStroke() {
        // Eraser strokes are recorded only when there was something to erase, matching moveStroke,
        // which skips drawing them.
        if (mode == 1 || dirty) {
            saveStroke();
        }

        if (strokeBitmap == null || strokeBitmap.isRecycled()) {
            return;
        }

        if (resultBitmap == null || resultBitmap.isRecycled()) {
            return;
        }

        // Copying result into stroke commits the finished stroke; without it, the next startStroke
        // would drop it.
        strokeBitmap.eraseColor(Color.TRANSPARENT);
        strokeCanvas.drawBitmap(resultBitmap, 0, 0, null);
        currentPath.reset();

        if (callback != null) {
            callback.onPaintingChanged(true);
        }
    }

    public void redraw() {
        if (undoStrokes == null) {
            return;
        }

        // With a base bitmap, both buffers are rebuilt from it at the current view size; otherwise
        // the existing buffers are cleared to transparent.
        if (baseBitmap != null && baseMatrix != null) {
            if (strokeBitmap != null) {
                strokeBitmap.recycle();
            }
            if (resultBitmap != null) {
                resultBitmap.recycle();
            }

            loadBaseBitmap(baseBitmap, baseMatrix, getWidth(), getHeight());
        } else {
            if (strokeBitmap == null || resultBitmap == null) {
                createBuffers();
            }

            if (strokeBitmap != null) {
                strokeBitmap.eraseColor(Color.TRANSPARENT);
            }
            if (resultBitmap != null) {
                resultBitmap.eraseColor(Color.TRANSPARENT);
            }
        }

        // Replaying every recorded stroke in order rebuilds the canvas, including eraser strokes,
        // whose saved paint carries DST_IN.
        for (DrawAction action : undoStrokes) {
            action.draw(resultCanvas);
        }

        // The replayed result becomes the base for the next stroke.
        strokeBitmap.eraseColor(Color.TRANSPARENT);
        strokeCanvas.drawBitmap(resultBitmap, 0, 0, null);

        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (resultBitmap == null || resultBitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(resultBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // ACTION_MASK strips the pointer index, so only the kind of action is compared.
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                moveStroke(x, y);
                return true;

            case MotionEvent.ACTION_UP:
                finishStroke();

                notifyTouchUp();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the current path and restores the finished strokes
                // without recording anything.
                if (currentPath != null) {
                    currentPath.reset();
                }
                if (resultBitmap != null && !resultBitmap.isRecycled() && strokeBitmap != null) {
                    resultBitmap.eraseColor(Color.TRANSPARENT);
                    resultCanvas.drawBitmap(strokeBitmap, 0, 0, null);
                    invalidate();
                }
                notifyTouchUp();
                break;
        }

        return true;
    }

    public void loadBitmap(Bitmap bitmap, float left, float top, float width, float height, float rotationDegrees, int viewW, int viewH) {
        // A null bitmap or a non-positive view size leaves all state unchanged.
        if (bitmap == null || viewW <= 0 || viewH <= 0) {
            return;
        }

        // The matrix rotates the bitmap about its own center, scales it to width by height, then
        // moves it to (left, top); a 200x100 bitmap with width 400 and height 100 is scaled by 2
        // and 1.
        baseMatrix = new Matrix();
        float w0 = bitmap.getWidth();
        float h0 = bitmap.getHeight();
        baseMatrix.postRotate(rotationDegrees, w0 / 2, h0 / 2);
        baseMatrix.postScale(width / w0, height / h0);
        baseMatrix.postTranslate(left, top);

        loadBaseBitmap(bitmap, baseMatrix, viewW, viewH);
    }

    public void loadBaseBitmap(Bitmap bitmap, Matrix matrix, int viewW, int viewH) {
        if (bitmap == null || viewW <= 0 || viewH <= 0) {
            return;
        }

        // The bitmap is held, not copied, so redraw can rebuild from it and release() recycles it.
        baseBitmap = bitmap;
        baseMatrix = matrix;

        //绘制基本位图
        strokeBitmap = Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);
        strokeCanvas.drawBitmap(bitmap, matrix, null);

        //绘制完整位图
        resultBitmap = Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888);
        resultCanvas = new Canvas(resultBitmap);
        resultCanvas.drawBitmap(strokeBitmap, 0, 0, null);

        // The base bitmap counts as erasable content, so eraser strokes draw at once.
        dirty = true;
    }

    /**
     * Gives new blank buffers of the given size; strokes are not replayed here.
     */
    public void resizeBuffers(int viewW, int viewH) {
        strokeBitmap = Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);

        resultBitmap = Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888);
        resultCanvas = new Canvas(resultBitmap);

        dirty = true;
    }

    /**
     * 撤回操作
     * 每一笔操作都被定义为路径和画笔绑定的DrawAction
     * 撤回时取出最后一笔, 放入重做列表, 并执行redraw()
     */
    public boolean undo() {

        int undoSize = undoStrokes == null ? 0 : undoStrokes.size();
        if (undoSize > 0) {
            DrawAction undo = undoStrokes.remove(undoSize - 1);

            if (redoStrokes == null) {
                redoStrokes = new ArrayList<DrawAction>();
            }

            // When the last stroke is undone and there is no base bitmap, nothing is left to
            // erase.
            if (undoSize == 1 && null == baseBitmap) {
                dirty = false;
            }

            redoStrokes.add(undo);

            redraw();

            if (callback != null) {
                callback.onStrokesChanged();
            }
            return true;
        }
        return false;
    }

    /**
     * 重做操作
     * 取出重做列表最后一笔, 放回撤回列表, 并执行redraw()
     */
    public boolean redo() {

        int redoSize = redoStrokes == null ? 0 : redoStrokes.size();

        if (redoSize > 0) {
            DrawAction redo = redoStrokes.remove(redoSize - 1);
            // undoStrokes is non-null here, because redo entries only come from undo.
            undoStrokes.add(redo);

            dirty = true;
            redraw();

            if (callback != null) {
                callback.onStrokesChanged();
            }
            return true;
        }

        return false;
    }

    /**
     * 释放所有数据
     */
    public void release() {
        //释放所有的bitmap
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            // Only baseBitmap is set to null; the drawing methods check isRecycled before using
            // the other two buffers.
            baseBitmap.recycle();
            baseBitmap = null;
        }
        if (strokeBitmap != null && !strokeBitmap.isRecycled()) {
            strokeBitmap.recycle();
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }

        // 两个list clear, 会把内部的所有的path和paint引用都释放干净
        if (undoStrokes != null) {
            undoStrokes.clear();
        }
        if (redoStrokes != null) {
            redoStrokes.clear();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * This affects only strokes drawn afterwards; recorded strokes keep the widths they were saved
     * with.
     */
    public void setDrawScale(float drawScale) {
        this.drawScale = drawScale;
    }

    public void setEraserSizeProgress(int progress) {
        this.eraserSizeProgress = progress;
        this.eraserSize = progressToSize(progress);

        // The new width reaches the paint now only in eraser mode; otherwise setMode applies it
        // when switching.
        if (mode == 2) {
            paint.setStrokeWidth(eraserSize);
        }
    }

    public void setMode(int mode) {
        // The same mode returns early, so width and alpha are not reapplied.
        if (mode == this.mode) {
            return;
        }
        this.mode = mode;
        // Xfermode, width and alpha are swapped together so the shared paint matches the mode.
        if (this.mode == 1) {
            paint.setXfermode(paintXfermode);
            paint.setStrokeWidth(penSize);
            paint.setAlpha(penAlpha);
        } else {
            paint.setXfermode(eraserXfermode);
            paint.setStrokeWidth(eraserSize);
            paint.setAlpha(eraserAlpha);
        }
    }

    /**
     * Sets the raw alpha without updating penAlphaProgress or eraserAlpha.
     */
    public void setPenAlpha(int penAlpha) {
        this.penAlpha = penAlpha;

        if (mode == 1) {
            paint.setAlpha(penAlpha);
        }
    }

    public void setPenAlphaByProgress(int progress) {
        this.penAlphaProgress = progress;

        this.penAlpha = progressToAlpha(progress);
        // One slider sets both alphas, and only the alpha of the active mode is applied to the
        // paint.
        this.eraserAlpha = progressToEraserAlpha(progress);

        if (mode == 1) {
            paint.setAlpha(this.penAlpha);
        } else if (mode == 2) {
            paint.setAlpha(this.eraserAlpha);
        }
    }

    public void setPenColor(int color) {
        paint.setColor(color);
        // setColor also replaces the alpha with the colour's own alpha, so the current mode's
        // alpha is applied again.
        paint.setAlpha(mode == 2 ? eraserAlpha : penAlpha);
    }

    public void setPenSizeProgress(int progress) {
        this.penSizeProgress = progress;
        this.penSize = progressToSize(progress);

        if (mode == 1) {
            paint.setStrokeWidth(penSize);
        }
    }

    /**
     * A recorded stroke holds its own paint copy, so later paint changes do not alter its replay.
     */
    private static abstract class DrawAction {
        Paint paint;
        abstract void draw(Canvas canvas);
    }

    private static class PathAction extends DrawAction {
        Path path;

        @Override
        void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
