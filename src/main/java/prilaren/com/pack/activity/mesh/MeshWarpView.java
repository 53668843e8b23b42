/*
 * Shows a bitmap warped by a draggable grid of control points and can export the resulting vertex
 * mesh. loadImage sets up the paints and mesh arrays, then posts applyImage, which loads the
 * scaled bitmap, builds an evenly spaced gridSize by gridSize control grid over it and places it
 * with a translate-then-rotate matrix. Touches are mapped back through the inverse matrix, so a
 * dragged point moves in image coordinates. Each draw resamples the control grid into the vertex
 * array through MeshInterpolator, then draws the bitmap mesh, dashed spline grid lines and control
 * dots.
 */
package prilaren.com.pack.activity.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.utils.BitmapUtils;
import prilaren.com.pack.utils.DensityUtils;

public class MeshWarpView extends View {

    private static final float STROKE_WIDTH = DensityUtils.dp(1f); // dp
    /**
     * Used as the half-width of a square pick box, compared after touches are mapped into image
     * coordinates, and divided by 4 for the radius of the drawn control dots.
     */
    private static final float TOUCH_RADIUS = DensityUtils.dp(20f); // dp
    private Bitmap bitmap;

    /**
     * Spacing between control points, for example a 300 px wide bitmap with gridSize 4 gives 300 /
     * 3 = 100.
     */
    private float cellWidth, cellHeight;
    /**
     * The first index is the column (x) and the second the row (y), as initControlPoints fills it.
     */
    private PointF[][] controlPoints; //控制点
    /**
     * Holds a reference into controlPoints, so writing its x and y edits the grid directly; it
     * stays set after ACTION_UP until the next ACTION_DOWN replaces it.
     */
    private PointF selectedPoint;
    private SplineCurve gridSpline;
    private int gridSize = 4;
    private final Paint linePaint = new Paint();
    private final Path curvePath = new Path();

    private int meshCols = 100;  // 网格列数
    private int meshRows = 100;  // 网格行数
    /**
     * Vertices as interleaved x,y pairs in row-major order, length cols * rows * 2, which is 20000
     * floats for 100 by 100.
     */
    private float[] meshPoints;           // 变换后的网格点
    private PointF[][] mappedPoints;             // 缓存

    private final Paint pointPaint = new Paint();

    private final Matrix matrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private boolean showDataPoint = false;

    public MeshWarpView(Context context) {
        super(context);
    }

    private void initControlPoints() {
        for (int col = 0; col < controlPoints.length; col++) {
            PointF[] column = controlPoints[col];
            for (int row = 0; row < column.length; row++) {
                column[row] = new PointF(col * cellWidth, row * cellHeight);
            }
        }
    }

    /**
     * Returns the first point in scan order whose square box contains (x, y), so where boxes
     * overlap, the earlier column wins.
     */
    private PointF findControlPointAt(float x, float y) {
        // Before an image is applied there is nothing to pick.
        if (controlPoints == null) {
            return null;
        }
        for (PointF[] co : controlPoints) {
            for (PointF p : co) {
                if (p != null
                        && Math.abs(x - p.x) < TOUCH_RADIUS
                        && Math.abs(y - p.y) < TOUCH_RADIUS) { // 触摸半径20dp
                    return p;
                }
            }
        }
        return null;
    }


    /**
     * setGridSize needs the bitmap to size the control grid, so it must run after the bitmap is
     * loaded.
     */
    private void applyImage(String filePath, int maxSize, float destWidth, float destHeight, float destX, float destY, float destAngle) {
        bitmap = BitmapUtils.loadScaledBitmap(filePath, maxSize, (int) destWidth, (int) destHeight);
        setGridSize(gridSize);
        // 更新Matrix
        matrix.reset();
        matrix.postTranslate(destX, destY);
        // Translating first puts the rotation pivot at the centre of the destination rectangle in
        // view coordinates.
        matrix.postRotate(destAngle, destX + destWidth / 2f, destY + destHeight / 2f);
        matrix.invert(inverseMatrix);
        invalidate();
    }

    /**
     * applyImage runs later from the view's message queue, so until then bitmap and controlPoints
     * are null: onDraw draws nothing, and getMeshData, getControlPoints and setControlPoints
     * cannot be used yet.
     */
    public void loadImage(String filePath, int maxSize, float destX, float destY, float destWidth, float destHeight, float destAngle) {
        setMeshSize(meshCols, meshRows);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(STROKE_WIDTH);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(STROKE_WIDTH);
        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        post(() -> applyImage(filePath, maxSize, destWidth, destHeight, destX, destY, destAngle));
    }

    public boolean isShowDataPoint() {
        return showDataPoint;
    }

    /**
     * Counts of 1 or less are ignored, keeping the previous arrays, because updateMeshPoints
     * divides by count minus 1.
     */
    public void setMeshSize(int cols, int rows) {
        if (cols > 1 && rows > 1) {
            meshCols = cols;
            meshRows = rows;
            meshPoints = new float[cols * rows * 2];
            mappedPoints = new PointF[rows][cols];
        }
    }

    /**
     * Recomputes the vertices first, so the data reflects the current control points; the counts
     * passed are cells, one less than the vertices.
     */
    public MeshData getMeshData() {
        int showCols = meshCols - 1;
        int showRows = meshRows - 1;
        updateMeshPoints();
        return new MeshData(bitmap.getWidth(), bitmap.getHeight(), showCols, showRows, meshPoints);
    }


    /**
     * The control points' places in the image, x and y in turn.
     */
    public float[] getControlPoints() {
        // The array is gridSize * gridSize * 2 floats, 32 for gridSize 4, written column by
        // column.
        float[] xy = new float[gridSize * gridSize * 2];
        int i = 0;
        for (PointF[] col : controlPoints) {
            for (PointF p : col) {
                xy[i++] = p.x;
                xy[i++] = p.y;
            }
        }
        return xy;
    }

    /**
     * Puts the control points back where getControlPoints found them.
     */
    public void setControlPoints(float[] xy) {
        // Java evaluates the two xy[i++] arguments left to right, so x is read before y; the array
        // must come from a grid of the same gridSize.
        int i = 0;
        for (PointF[] col : controlPoints) {
            for (PointF p : col) {
                p.set(xy[i++], xy[i++]);
            }
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // After reattachment the bitmap stays null and nothing is drawn until loadImage runs
        // again.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Maps the control points onto the vertex grid.
     */
    private void updateMeshPoints() {
        //计算控制点映射到新网格上

        for (int row = 0; row < meshRows; row++) {
            // u and v run from 0 to 1 inclusive, for example row 99 of 100 gives v = 99 / 99 = 1.
            float v = row / (meshRows - 1f);
            for (int col = 0; col < meshCols; col++) {
                float u = col / (meshCols - 1f);
                mappedPoints[row][col] = MeshInterpolator.getPoint(controlPoints, u, v);
            }
        }

        int index = 0;
        //更新网格控制点数据
        for (int row = 0; row < meshRows; row++) {
            for (int col = 0; col < meshCols; col++) {
                PointF p = mappedPoints[row][col];
                meshPoints[index++] = p.x;
                meshPoints[index++] = p.y;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null)
            return;

        canvas.save();
        // Everything drawn before restore uses image coordinates, matching where touches place the
        // control points.
        canvas.concat(matrix); //应用变换矩阵
        updateMeshPoints();

        //绘制网格图
        canvas.drawBitmapMesh(bitmap, meshCols - 1, meshRows - 1, meshPoints, 0, null, 0, pointPaint);

        //绘制网格图数据点
        if (showDataPoint) {
            pointPaint.setColor(Color.BLUE);
            for (int col = 0; col < meshCols; col++) {
                for (int row = 0; row < meshRows; row++) {
                    PointF p = mappedPoints[row][col];
                    canvas.drawPoint(p.x, p.y, pointPaint);
                }
            }
        }

        //绘制网格
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                // With the first index fixed per pass, each curve runs through one column of
                // control points; the second pass fixes the second index to draw the rows.
                PointF control = controlPoints[row][col];
                gridSpline.setKnot(col, control.x, control.y);
            }
            // setKnot marks the spline unsolved, so buildPath recomputes its Bezier control points
            // for every curve.
            gridSpline.buildPath(curvePath);
            canvas.drawPath(curvePath, linePaint);
        }

        for (int col = 0; col < gridSize; col++) {
            for (int row = 0; row < gridSize; row++) {
                PointF control = controlPoints[row][col];
                gridSpline.setKnot(row, control.x, control.y);
            }
            gridSpline.buildPath(curvePath);
            canvas.drawPath(curvePath, linePaint);
        }

        //绘制控制点
        pointPaint.setColor(Color.RED);
        for (PointF[] co : controlPoints) {
            for (PointF c : co) {
                if (c != null) {
                    canvas.drawCircle(c.x, c.y, TOUCH_RADIUS / 4, pointPaint);
                }
            }
        }

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        // Clamping to the view bounds happens before inverse mapping, so a point can only be
        // dragged to spots that appear inside the view.
        float clampedX = Math.min(Math.max(0, x), getWidth());
        float clampedY = Math.min(Math.max(0, y), getHeight());
        float[] pts = {clampedX, clampedY};
        // 将屏幕坐标转换为图片坐标
        inverseMatrix.mapPoints(pts);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectedPoint = findControlPointAt(pts[0], pts[1]);
                // fall through: the picked point follows the touch right away
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (selectedPoint != null) {
                    // 更新控制点位置
                    selectedPoint.x = pts[0];
                    selectedPoint.y = pts[1];
                    invalidate();
                }
                break;
        }
        // Returning true keeps move and up events coming for the rest of the gesture.
        return true;
    }


    public void setGridSize(int gridSize) {
        // Sizes of 1 or less are ignored; with no bitmap the size is only stored and the grid is
        // built later in applyImage.
        if (gridSize <= 1)
            return;
        this.gridSize = gridSize;
        if (bitmap != null) {
            cellWidth = bitmap.getWidth() / (float) (gridSize - 1);
            cellHeight = bitmap.getHeight() / (float) (gridSize - 1);
            // Rebuilding the grid resets every control point to even spacing, discarding any
            // drags.
            controlPoints = new PointF[gridSize][gridSize];
            initControlPoints();
            gridSpline = new SplineCurve(gridSize);
        }
    }
    //---------------------------------------------------- SETTERS ----------------------------------------------------//

    public void setShowDataPoint(boolean showDataPoint) {
        this.showDataPoint = showDataPoint;
        invalidate();
    }
}
