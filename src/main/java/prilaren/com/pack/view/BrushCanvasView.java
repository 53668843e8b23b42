/*
 * Paints with image-stamp brushes and a Porter-Duff eraser on two same-sized ARGB bitmaps: a
 * committed base layer and a working overlay that onDraw shows. Touch events drive startStroke,
 * continueStroke and finishStroke in that order. In brush mode, brush images are stamped along the
 * smoothed path onto the overlay. In eraser mode, every move re-copies the base into the overlay
 * and draws the path over it as a preview. finishStroke records the stroke as a DrawElement and
 * copies the overlay back into the base, and undo, redo and snapshots edit the history lists and
 * then replay everything through rebuildLayers.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.brush.Brush;
import prilaren.com.pack.utils.AspectFitUtils;
import prilaren.com.pack.utils.DensityUtils;

public class BrushCanvasView extends View {
    /**
     * Committed history in drawing order, replayed by rebuildLayers; it is created lazily, so null
     * means nothing has been committed yet.
     */
    private List<DrawElement> strokes;
    /**
     * Elements taken off strokes by undo and given back by redo; each new commit or snapshot
     * clears it.
     */
    private List<DrawElement> redoStrokes;

    @Nullable
    private Brush brush;
    /**
     * Index of the last brush image used; createStamp and getBrushImageScale both advance it and
     * wrap it to 0, and setBrush resets it.
     */
    private int brushImageIndex;

    /**
     * Committed drawing; eraser previews are built from it and finishStroke copies the overlay
     * back into it.
     */
    private Bitmap baseBitmap;
    private Canvas baseCanvas;
    /**
     * Working layer that onDraw shows; it holds the base plus the stroke in progress.
     */
    private Bitmap overlayBitmap;
    private Canvas overlayCanvas;

    private PointF touchPoint = new PointF();

    private Path path;
    private Paint paint;
    private Xfermode brushXfermode;
    private Xfermode eraserXfermode;

    private PathMeasure pathMeasure;
    private BrushStroke currentStroke;
    /**
     * Arc length, along the current path, of the last stamp placed; continueStroke puts the next
     * one realBrushDistance further on.
     */
    private float distanceRemainder;
    private float lastX;
    private float lastY;
    /**
     * Reused for each getPosTan call, so stamping a long move allocates no arrays.
     */
    private float[] posBuffer=new float[2];
    private float[] tanBuffer=new float[2];

    // 用户选择的百分比(0-100)
    private int penSizeProgress=20;
    // 真实绘制的笔刷大小
    private int penSize = 25;
    private int eraserSizeProgress=20;
    private int eraserSize = 25;
    // 透明度百分比
    private int penAlphaProgress=100;
    private int penAlpha = 255;
    /**
     * Source alpha for the DST_IN eraser: 0 removes covered pixels fully, and higher values keep
     * that fraction of the existing alpha.
     */
    private int eraserAlpha = 0;

    /**
     * Multiplier applied at draw time to stamp scale, stamp spacing and eraser width; the stored
     * pen and eraser sizes stay unscaled.
     */
    private float drawScale = 1f;

    public void setDrawScale(float drawScale) {
        this.drawScale = drawScale;
    }

    /**
     * Spacing between stamps before drawScale; brushImageSize is the pixel width of each stamp
     * image, and both follow penSizeProgress.
     */
    private float brushDistance;
    private int brushImageSize;

    private DrawMode mode = DrawMode.BRUSH;
    private boolean drawing;

    // 保存的图像
    private Bitmap sourceBitmap;
    /**
     * Background image and its placement; when both are set, rebuildLayers redraws this image
     * before replaying strokes.
     */
    private Matrix sourceMatrix;
    /**
     * True once the layers may hold content; eraser strokes are neither previewed nor committed
     * while it is false.
     */
    private boolean dirty;

    private DrawCallback callback;

    public boolean isDrawing() {
        return drawing;
    }

    public void setCallback(DrawCallback callback) {
        this.callback = callback;
    }

    public BrushCanvasView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(penSize);
        paint.setColor(Color.WHITE);
        // A null xfermode gives normal source-over painting for the brush, while DST_IN keeps only
        // the existing pixels scaled by the eraser paint's alpha, so painting with it removes
        // content.
        brushXfermode = null;
        eraserXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(brushXfermode);
        // Stamp size and spacing must exist before the first stroke, so they are derived here from
        // the default progress of 20.
        brushImageSize = getCurrBrushImageSize();
        brushDistance = getCurrBrushDistance();
    }

    private int getCurrBrushImageSize(){
        return (int) AspectFitUtils.mapRange(penSizeProgress,50,150);
    }

    private float getCurrBrushDistance(){
        return AspectFitUtils.mapRange(penSizeProgress,80f,180f);
    }

    /**
     * Needs a laid-out view, since Bitmap.createBitmap rejects a zero width or height; any
     * previous layers are simply replaced.
     */
    private void createLayers(){
        baseBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        baseCanvas = new Canvas(baseBitmap);
        overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(overlayBitmap);
    }

    private void commitStroke() {
        if (strokes == null) {
            strokes = new ArrayList<>();
        }
        // Eraser strokes store copies of the path and paint, because both objects are reused and
        // reset for the next stroke; the width is multiplied by drawScale so a replay matches the
        // preview drawn in continueStroke.
        if(mode == DrawMode.ERASER) {
            // 保存 将此次绘制path加到记录中
            Path drawingPath = new Path(path);
            Paint drawingPaint = new Paint(paint);
            drawingPaint.setStrokeWidth(drawingPaint.getStrokeWidth()*drawScale);
            EraserStroke stroke = new EraserStroke();
            stroke.path = drawingPath;
            stroke.paint = drawingPaint;
            strokes.add(stroke);
            // 清除redo 应该是新加的元素
            if (redoStrokes != null) {
                redoStrokes.clear();
            }
        }else{
            // Records the stroke that startStroke created, together with the stamps createStamp
            // added to it.
            if (currentStroke != null && currentStroke.stamps != null) {
                strokes.add(currentStroke);
                if (redoStrokes != null) {
                    redoStrokes.clear();
                }
            }
        }
        // 有绘制内容
        dirty = true;
        // 回调
        if (callback != null) callback.onHistoryChanged();
    }

    public boolean canRedo() {
        return redoStrokes != null && redoStrokes.size() > 0;
    }

    public boolean canUndo() {
        return strokes != null && strokes.size() > 0;
    }

    /**
     * Drops both history lists and blanks the layers but keeps sourceBitmap, so a later
     * rebuildLayers can redraw the image.
     */
    public void clear(){
        if (strokes != null) {
            strokes.clear();
        }
        if (redoStrokes != null) {
            redoStrokes.clear();
        }
        // 不是dirty
        dirty = false;
        // 清空图像
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.eraseColor(Color.TRANSPARENT);
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.eraseColor(Color.TRANSPARENT);
            }
            invalidate();
        }
        // 回调
        if (callback != null) callback.onHistoryChanged();
    }

    /**
     * Maps 0–100 linearly to a stamp alpha of 55–255: progress 50 gives 55 + 0.5 * 200 = 155.
     */
    public int progressToAlpha(int progress) {
        int minAlpha = 55;
        int maxAlpha = 200;
        return (int) (minAlpha + ((float) progress  / 100) * maxAlpha);
    }

    /**
     * Inverse mapping for the eraser: progress 100 gives 0, a full erase under DST_IN, while
     * progress 20 gives 80 * 200 / 100 = 160, which keeps about 63% of the alpha.
     */
    public int progressToEraserAlpha(int progress){
        float multiply = 1f;
        int max = 200;
        return (int)((100 - progress) * max * multiply / 100);
    }

    /**
     * Collects the distinct brushes of recorded brush strokes in first-use order, comparing
     * through List.contains and so through Brush.equals; eraser strokes and snapshots are skipped.
     */
    public List<Brush> getAllUsedBrush(){
        List<Brush> usedBrush = new ArrayList<>();
        if(strokes == null){
            return usedBrush;
        }
        for(DrawElement element : strokes){
            if(element instanceof BrushStroke){
                Brush brush = ((BrushStroke) element).brush;
                if(brush != null && !usedBrush.contains(brush)){
                    usedBrush.add(brush);
                }
            }
        }
        return usedBrush;
    }

    /**
     * Same walk as getAllUsedBrush, keeping only brushes whose isFree() is false.
     */
    public List<Brush> getAllUsedProBrush(){
        List<Brush> usedBrush = new ArrayList<>();
        if(strokes == null){
            return usedBrush;
        }
        for(DrawElement element : strokes){
            if(element instanceof BrushStroke){
                Brush brush = ((BrushStroke) element).brush;
                if(brush != null && !brush.isFree() && !usedBrush.contains(brush)){
                    usedBrush.add(brush);
                }
            }
        }
        return usedBrush;
    }

    // 当前笔刷图片的缩放
    public float getBrushImageScale() {
        if(brush == null) return 1.0f;
        // 获取图片的大小
        ++brushImageIndex;
        if (brushImageIndex >= brush.getImageBitmaps().size()) brushImageIndex = 0;
        List<Bitmap> bitmapList = brush.getImageBitmaps();
        if(bitmapList != null && bitmapList.size() > brushImageIndex){
            Bitmap tempBitmap = bitmapList.get(brushImageIndex);
            int imageSize = getCurrBrushImageSize();
            return imageSize * 1f / tempBitmap.getWidth();
        }else{
            return 1.0f;
        }
    }

    public int getEraserSize() {
        return eraserSize;
    }

    public int getEraserSizeProgress() {
        return eraserSizeProgress;
    }

    public DrawMode getMode() {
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

    // 进度到大小
    public int progressToSize(int progress){
        return progress * DensityUtils.dp(50.0f) / 100 + 5;
    }

    /**
     * drawing goes false before the callback, so a listener that reads isDrawing sees the finished
     * state.
     */
    public void stopDrawing(){
        drawing = false;
        if (callback != null) {
            callback.onDrawingStateChanged(true);
        }
    }

    public void startStroke(float x, float y) {
        lastX = x;
        lastY = y;
        drawing = true;
        // Chosen so the first stamp lands 15 px along the path: with brushDistance 100 and
        // drawScale 1 this is -85, the first stamp goes at -85 + 100 = 15, and the next at 115.
        distanceRemainder = 15f - (brushDistance * drawScale);
        if (path == null) {
            path = new Path();
        }
        path.moveTo(x, y);
        if (callback != null) {
            callback.onDrawingStateChanged(false);
        }
        // 橡皮 更新
        if(mode == DrawMode.ERASER) {
            // The overlay restarts as a copy of the base, so the eraser preview always begins from
            // committed content.
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.eraseColor(Color.TRANSPARENT);
                overlayCanvas.drawBitmap(baseBitmap, 0, 0, null);
            }
        }else{
            // 更新当前记录内容
            currentStroke = new BrushStroke();
            // 在start中 改变笔刷不影响绘制
            currentStroke.brush = brush;

        }
    }

    public void continueStroke(float x, float y) {
        // Curves to the midpoint of the last and current touch points with the last point as
        // control, so the path runs smoothly through successive midpoints.
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        // 橡皮
        if (mode == DrawMode.ERASER) {
            if (baseBitmap == null) {
                // Layers may not exist yet if nothing was loaded or drawn, so they are made here
                // at view size.
                createLayers();
            }
            // With nothing drawn there is nothing to erase, so the preview is skipped.
            if (mode == DrawMode.ERASER && !dirty) return;
            if (overlayBitmap == null || overlayBitmap.isRecycled()) return;
            // Each move redraws the whole path over a fresh copy of the base, because applying
            // DST_IN again where segments overlap would multiply the alpha down a second time.
            overlayBitmap.eraseColor(Color.TRANSPARENT);
            overlayCanvas.drawBitmap(baseBitmap, 0, 0, null);
            // 橡皮也要绘制在OverLayer上 来达到实时预览效果
            float strokeWidth = paint.getStrokeWidth();
            // The width is scaled only for this draw and then restored, which keeps the paint's
            // width unscaled for setMode and commitStroke.
            paint.setStrokeWidth(drawScale * strokeWidth);
            overlayCanvas.drawPath(path, paint);
            paint.setStrokeWidth(strokeWidth);
        } else {
            if (brush == null) return;
            // 笔刷
            if (pathMeasure == null) {
                pathMeasure = new PathMeasure();
            }
            // The whole path is re-measured on each move, so lengths are arc lengths from the
            // stroke start, the same frame as distanceRemainder.
            pathMeasure.setPath(path, false);

            float length = pathMeasure.getLength();
            float realBrushDistance = (brushDistance * drawScale);
            // Places every stamp that now fits: with length 250, remainder 15 and spacing 100,
            // stamps go at 115 and 215, and the remainder stays at 215 until the path passes 315.
            while (length >= distanceRemainder + realBrushDistance) {
                pathMeasure.getPosTan(distanceRemainder + realBrushDistance, posBuffer, tanBuffer);
                // 创建笔刷盖章
                ImageStamp stamp = createStampAt(posBuffer, (float) AspectFitUtils.getAngle(tanBuffer));
                if (stamp != null) stamp.draw(overlayCanvas);
                // 下一个点
                distanceRemainder += realBrushDistance;
            }
        }
        invalidate();
        lastX = x;
        lastY = y;
    }

    public void endStroke() {
        finishStroke(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled view leaves the event unconsumed.
        if (!isEnabled()) return false;
        // Masking drops the pointer index.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startStroke(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                continueStroke(event.getX(), event.getY());
                return true;
            // ACTION_UP commits the stroke and then falls through to the cancel case so
            // stopDrawing also runs; cancelStroke runs only for a real cancel.
            case MotionEvent.ACTION_UP:
                touchPoint.set(event.getX(), event.getY());
                finishStroke(touchPoint);
            case MotionEvent.ACTION_CANCEL:
                if (action == MotionEvent.ACTION_CANCEL) cancelStroke();
                stopDrawing();
                return true;
            default:
                return true;
        }
    }

    /**
     * Drops the uncommitted path and restores the overlay from the base, so nothing of the stroke
     * stays visible or recorded.
     */
    private void cancelStroke() {
        if (path != null) path.reset();
        if (baseBitmap != null && !baseBitmap.isRecycled() && overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.eraseColor(Color.TRANSPARENT);
            overlayCanvas.drawBitmap(baseBitmap, 0, 0, null);
        }
        invalidate();
    }

    /**
     * p is the release point; endStroke passes null, which skips the tap stamp.
     */
    public void finishStroke(@Nullable PointF p) {
        if (mode == DrawMode.BRUSH) {
            // Without a brush nothing was stamped, so the stroke ends without being recorded.
            if (brush == null) {
                path.reset();
                drawing = false;
                if (callback != null) callback.onDrawingStateChanged(true);
                return;
            }
            // 点击处没有盖章 手动盖章
            if (currentStroke != null && currentStroke.stamps.size() == 0 && p != null) {
                ImageStamp stamp = createStamp(p.x, p.y, 0);
                if (stamp != null) stamp.draw(overlayCanvas);
                invalidate();
            }
        }
        // 进行操作记录
        if (mode == DrawMode.BRUSH || dirty) {
            commitStroke();
        }
        // 将overlayLayer上的绘制内容绘制到baseLayer上
        if(baseBitmap != null && !baseBitmap.isRecycled() && overlayBitmap != null && !overlayBitmap.isRecycled()) {
            // The overlay now holds base plus stroke, so it becomes the new base.
            baseBitmap.eraseColor(Color.TRANSPARENT);
            baseCanvas.drawBitmap(overlayBitmap, 0, 0, null);
            // 清除当前path
            path.reset();
            drawing = false;
            if (callback != null) callback.onDrawingStateChanged(true);
        }else{
            if (callback != null) callback.onDrawingStateChanged(true);
            drawing = false;
        }
    }

    // 重新绘制画布
    public void rebuildLayers(){
        // 所有绘制内容
        if(strokes != null) {
            if (sourceBitmap != null && sourceMatrix != null) {
                if (baseBitmap != null) {
                    // Old layers are recycled here because drawImageOnLayers allocates new ones.
                    baseBitmap.recycle();
                }
                if (overlayBitmap != null) {
                    overlayBitmap.recycle();
                }
                // Uses the current view size, not the canvasWidth and canvasHeight given to
                // drawImage.
                drawImageOnLayers(sourceBitmap,sourceMatrix, getWidth(), getHeight());
            } else {
                if (baseBitmap == null || overlayBitmap == null)  {
                    createLayers();
                }
                if (baseBitmap != null) {
                    baseBitmap.eraseColor(Color.TRANSPARENT);
                }
                if (overlayBitmap != null) {
                    overlayBitmap.eraseColor(Color.TRANSPARENT);
                }
            }
            // 绘制
            for (DrawElement e : strokes) {
                // Each element draws with its own stored paint and scale, so later pen settings or
                // drawScale changes do not alter the replay; a Snapshot draws nothing.
                e.draw(overlayCanvas);
            }
            // 将刷新后的画布呈现
            baseBitmap.eraseColor(Color.TRANSPARENT);
            baseCanvas.drawBitmap(overlayBitmap, 0, 0, null);
            invalidate();
        }
    }

    /**
     * Moves the last undone element back onto strokes. A Snapshot first restores the trimmed list
     * it recorded, so redoing it drops the non-free brush strokes again: [A, B] with B non-free
     * becomes [A, S].
     */
    public boolean redo() {
        int redoCount = redoStrokes == null ? 0 : redoStrokes.size();
        if (redoCount > 0) {
            DrawElement s = redoStrokes.remove(redoCount - 1);
            if (s instanceof Snapshot) {
                strokes = new ArrayList<>(((Snapshot) s).trimmedStrokes);
            }
            strokes.add(s);
            dirty = true;
            rebuildLayers();
            if (callback != null) callback.onHistoryChanged();
            return true;
        } else return false;
    }

    /**
     * Recycles every bitmap and empties the history; sourceBitmap is set to null, but the layer
     * fields still refer to their recycled bitmaps.
     */
    public void releaseBitmaps() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
        }
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
        }
        if(strokes != null) {
            strokes.clear();
        }
        if(redoStrokes != null) {
            redoStrokes.clear();
        }
    }

    public void setBrush(Brush brush) {
        // 新的画笔记录 但不影响之前笔刷
        this.brush = brush;
        // 重置笔刷使用索引
        brushImageIndex = 0;
    }

    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    // 保存所有内容为snapshot
    public void saveSnapshot() {
        if (strokes == null) strokes = new ArrayList<>();
        // 生成照片记录
        Snapshot snapshot = new Snapshot();
        snapshot.originalStrokes.addAll(strokes);
        // 移除非免费笔刷的操作
        // 逆序处理 刪除
        for (int i = strokes.size() - 1; i >= 0; i--) {
            // 当前元素
            if (strokes.get(i) instanceof BrushStroke) {
                BrushStroke element = (BrushStroke) strokes.get(i);
                Brush brush = element.brush;
                if (brush != null && !brush.isFree()) {
                    strokes.remove(element);
                }
            }
        }
        snapshot.trimmedStrokes.addAll(strokes);
        // 将snapshot 放在最后
        strokes.add(snapshot);
        // Rebuilds so the canvas shows only the remaining strokes.
        rebuildLayers();
        if (redoStrokes != null) {
            redoStrokes.clear();
        }
        if (callback != null) {
            callback.onHistoryChanged();
        }
    }

    /**
     * The new width reaches the paint only in eraser mode; otherwise setMode applies it on the
     * next switch.
     */
    public void setEraserSizeProgress(int eraserSizeProgress) {
        this.eraserSizeProgress = eraserSizeProgress;
        this.eraserSize = progressToSize(eraserSizeProgress);
        if(mode == DrawMode.ERASER){
            paint.setStrokeWidth(eraserSize);
        }
    }

    /**
     * Swaps the transfer mode, width and alpha on the shared paint; selecting the current mode
     * changes nothing.
     */
    public void setMode(DrawMode mode) {
        if(mode != this.mode) {
            this.mode = mode;
            // 更新的画笔状态
            if(mode == DrawMode.BRUSH){
                paint.setXfermode(brushXfermode);
                paint.setStrokeWidth(penSize);
                paint.setAlpha(penAlpha);
            }else{
                paint.setXfermode(eraserXfermode);
                paint.setStrokeWidth(eraserSize);
                paint.setAlpha(eraserAlpha);
            }
        }
    }

    /**
     * In eraser mode the value is only stored, and setMode applies it when switching back to the
     * brush.
     */
    public void setPenAlpha(int penAlpha) {
        this.penAlpha = penAlpha;
        if(mode == DrawMode.BRUSH){
            paint.setAlpha(penAlpha);
        }
    }

    /**
     * One progress value sets both alphas in opposite directions: 100 gives pen 255 and eraser 0,
     * and 0 gives pen 55 and eraser 200.
     */
    public void setPenAlphaByProgress(int penAlphaProgress) {
        this.penAlphaProgress = penAlphaProgress;
        // 根据百分比获得盖章的alpha
        this.penAlpha = progressToAlpha(penAlphaProgress);
        // 获得橡皮等alpha
        this.eraserAlpha = progressToEraserAlpha(penAlphaProgress);
        // 设置笔刷等等
        if(mode == DrawMode.BRUSH){
            paint.setAlpha(penAlpha);
        }else if(mode == DrawMode.ERASER){
            paint.setAlpha(eraserAlpha);
        }
    }

    public void setPenColor(int color){
        paint.setColor(color);
        // setColor also replaces alpha with the color's own, so the current mode's alpha is put back.
        paint.setAlpha(mode == DrawMode.ERASER ? eraserAlpha : penAlpha);
    }

    /**
     * Also recomputes stamp image size and spacing, which affect the next stamps even in the
     * middle of a stroke; the stroke width reaches the paint only in brush mode.
     */
    public void setPenSizeProgress(int penSizeProgress) {
        this.penSizeProgress = penSizeProgress;
        this.penSize = progressToSize(penSizeProgress);

        this.brushImageSize = getCurrBrushImageSize();
        this.brushDistance = getCurrBrushDistance();

        if(mode == DrawMode.BRUSH){
            paint.setStrokeWidth(penSize);
        }
    }

    @Nullable
    private ImageStamp createStamp(float x, float y, float rotation) {
        if (brush == null || brush.getImageBitmaps().isEmpty()) return null;
        ImageStamp stamp = new ImageStamp();
        stamp.position = new PointF(x, y);
        stamp.rotation = rotation;
        ++brushImageIndex;
        if (brushImageIndex >= brush.getImageBitmaps().size()) brushImageIndex = 0;
        stamp.bitmap = brush.getImageBitmaps().get(brushImageIndex);
        // Scales the image to brushImageSize pixels wide and then by drawScale: 100 / 200 * 1.5 =
        // 0.75 for a 200 px image.
        stamp.scale = brushImageSize*1.0f/ stamp.bitmap.getWidth() * drawScale;
        // A copy, so later color or alpha changes do not alter stamps already placed.
        stamp.paint = new Paint(paint);
        stamp.brush = brush;
        // 添加入list
        currentStroke.stamps.add(stamp);
        return stamp;
    }

    @Nullable
    private ImageStamp createStampAt(float[] pos, float rotation) {
        return createStamp(pos[0], pos[1], rotation);
    }

    /**
     * Places an image on fresh layers by rotating it about its own center, stretching it to width
     * × height, then shifting it by (x, y). Rotating first keeps the pivot in unscaled image
     * coordinates; a 200 × 100 image drawn at 400 × 200 scales by 2 on both axes.
     */
    public void drawImage(Bitmap drawBitmap, float x, float y, float width, float height, float degree,int canvasWidth, int canvasHeight){
        // 绘制图像
        if(drawBitmap != null && canvasWidth > 0 && canvasHeight > 0) {
            sourceMatrix = new Matrix();
            // 参考值
            float bitmapOriginWidth = drawBitmap.getWidth();
            float bitmapOriginHeight = drawBitmap.getHeight();
            sourceMatrix.postRotate(degree,bitmapOriginWidth/2f,bitmapOriginHeight/2f);
            sourceMatrix.postScale(width / bitmapOriginWidth, height / bitmapOriginHeight);
            sourceMatrix.postTranslate(x,y);
            drawImageOnLayers(drawBitmap,sourceMatrix,canvasWidth, canvasHeight);
        }
    }

    // 用来加载图像
    public void drawImageOnLayers(Bitmap drawBitmap, Matrix sourceMatrix, int canvasWidth, int canvasHeight){
        if(drawBitmap != null && canvasWidth > 0 && canvasHeight > 0) {
            this.sourceBitmap = drawBitmap;
            this.sourceMatrix = sourceMatrix;
            baseBitmap = Bitmap.createBitmap(canvasWidth,canvasHeight, Bitmap.Config.ARGB_8888);
            baseCanvas = new Canvas(baseBitmap);
            baseCanvas.drawBitmap(drawBitmap, sourceMatrix,null);
            overlayBitmap = Bitmap.createBitmap(canvasWidth,canvasHeight, Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlayBitmap);
            overlayCanvas.drawBitmap(baseBitmap,0,0,null);
            // 有内容
            dirty = true;
        }
    }

    /**
     * Replaces both layers with blank ones of the given size and sets dirty, which enables the
     * eraser before anything is drawn.
     */
    public void setLayerSize(int width, int height){
        baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        baseCanvas = new Canvas(baseBitmap);
        overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(overlayBitmap);
        dirty = true;
    }

    /**
     * Moves the last element to redoStrokes and rebuilds. Undoing a Snapshot restores the full
     * list from before trimming, without the snapshot itself.
     */
    public boolean undo() {
        int undoCount = strokes == null ? 0 : strokes.size();
        if (undoCount > 0) {
            // 移除最后一个undo
            DrawElement s = strokes.remove(undoCount - 1);
            if (redoStrokes == null) redoStrokes = new ArrayList<>();
            // Removing the only element with no source image leaves the canvas blank, so the
            // eraser is disabled again.
            if(undoCount == 1 && sourceBitmap == null){
                // 没有新的绘制内容
                dirty = false;
            }
            redoStrokes.add(s);
            // 进行snapshot的恢复
            if(s instanceof Snapshot) {
                strokes = new ArrayList<>(((Snapshot) s).originalStrokes);
            }
            // 更新当前绘制
            rebuildLayers();
            // 状态更新回调
            if(callback != null) callback.onHistoryChanged();
            return true;
        }
        // undo栈为空
        return false;
    }

    public enum DrawMode {
        BRUSH,
        ERASER
    }

    public interface DrawCallback {
        /**
         * finished is false when a stroke starts and true when it ends, is cancelled or is
         * dropped; onHistoryChanged fires after commits, clear, undo, redo and saveSnapshot.
         */
        void onDrawingStateChanged(boolean finished);
        void onHistoryChanged();
    }

    /**
     * Replays its stamps in the order they were placed.
     */
    private static class BrushStroke extends DrawElement {
        Brush brush;
        private List<ImageStamp> stamps = new ArrayList<>();

        @Override
        void draw(Canvas canvas) {
            if (stamps != null) {
                for (ImageStamp stamp : stamps) {
                    stamp.draw(canvas);
                }
            }
        }
    }

    /**
     * One replayable history entry; paint holds the element's own copy of the pen paint where a
     * subclass sets one.
     */
    private static abstract class DrawElement {
        abstract void draw(Canvas canvas);

        Paint paint;
    }

    /**
     * Draws the bitmap centered on position, scaled and rotated about that point; save and restore
     * keep the transform from reaching later draws.
     */
    private static class ImageStamp extends DrawElement {
        private PointF position;
        private float rotation;
        private float scale;
        private Bitmap bitmap;
        private Brush brush;

        @Override
        void draw(Canvas canvas) {
            if (bitmap != null && !bitmap.isRecycled() && position != null) {
                canvas.save();
                canvas.rotate(rotation, position.x, position.y);
                canvas.scale(scale, scale, position.x, position.y);
                canvas.drawBitmap(bitmap, position.x - bitmap.getWidth() / 2f, position.y - bitmap.getHeight() / 2f, paint);
                canvas.restore();
            }
        }
    }

    /**
     * Replays the stored DST_IN path with its width already scaled.
     */
    private static class EraserStroke extends DrawElement{
        Path path;

        @Override
        void draw(Canvas canvas) {
            canvas.drawPath(path,paint);
        }
    }

    /**
     * A history marker that draws nothing; it carries the full list and the list with non-free
     * brush strokes removed, so undo and redo can swap between them.
     */
    private static class Snapshot extends DrawElement {
        // 未移除之前的操作
        List<DrawElement> originalStrokes = new ArrayList<>();
        // 移除过的操作
        List<DrawElement> trimmedStrokes = new ArrayList<>();

        @Override
        void draw(Canvas canvas) {
        }
    }
}
