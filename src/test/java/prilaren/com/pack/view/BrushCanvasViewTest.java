/*
 * Draws on a 200x200 BrushCanvasView and reads pixels back through the render and layout helpers
 * shared from EraserViewTest. The main test runs in a fixed order, and each step depends on the
 * state the previous one left: a stamped brush stroke, an eraser stroke, undo and redo, then the
 * pro-brush lists around saveSnapshot. The other tests check that a BrushPreviewView keeps its own
 * size and toggles its visibility. They also check that TouchPointView sends one-finger touches to
 * its drag listener and two-finger touches to its gesture listener.
 */
package prilaren.com.pack.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prilaren.com.pack.view.EraserViewTest.layout;
import static prilaren.com.pack.view.EraserViewTest.render;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import prilaren.com.pack.bean.brush.Brush;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushCanvasViewTest {

    private Activity activity;
    /**
     * Rebuilt for every test in setUp, so undo history and used brushes never carry over between
     * tests.
     */
    private BrushCanvasView canvas;
    // The bundled brushes: a free one whose stamp is an opaque white square, and a pro one.
    private final Brush square = brush(2, "square", 0);
    /**
     * The square has state 0 and the triangle state 1, and only the triangle is expected in
     * getAllUsedProBrush.
     */
    private final Brush triangle = brush(3, "triangle", 1);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        canvas = new BrushCanvasView(activity);
        layout(canvas, 200, 200);
        // The layer is given the same 200x200 as the laid-out view, and the assertions read pixels
        // at the same coordinates the strokes were drawn at.
        canvas.setLayerSize(200, 200);
    }

    private static Brush brush(int id, String name, int state) {
        Brush brush = new Brush();
        brush.id = id;
        brush.name = name;
        brush.state = state;
        brush.zipPath = "";
        // Each brush gets one image named after it: for example, "square" gives "square_1.png".
        brush.images = Collections.singletonList(name + "_1.png");
        return brush;
    }

    /**
     * Sends 16 evenly spaced moves after the down event, so the last move lands exactly on the end
     * point. For example, going from x 20 to 180, each step adds 10 px.
     */
    private void stroke(float x0, float y0, float x1, float y1) {
        canvas.startStroke(x0, y0);
        for (int i = 1; i <= 16; i++) {
            canvas.continueStroke(x0 + (x1 - x0) * i / 16, y0 + (y1 - y0) * i / 16);
        }
        canvas.finishStroke(new PointF(x1, y1));
    }

    /**
     * Only alpha is compared for points that must stay empty, whatever colour the transparent
     * pixel carries.
     */
    private int alphaAt(int x, int y) {
        return Color.alpha(render(canvas).getPixel(x, y));
    }

    /**
     * The colour of the bundled square stamp.
     */
    private static final int SQUARE_STAMP = 0xFF43A047;

    @Test
    public void stampsEraseUndoRedoAndProBrushesAreListedUntilTheSnapshot() {
        // At the default size, 70 px stamps every 100 px, the first 15 px along: at x 35 and 135.
        canvas.setBrush(square);
        // A horizontal stroke along y 100, from x 20 to 180.
        stroke(20, 100, 180, 100);
        assertEquals(SQUARE_STAMP, render(canvas).getPixel(35, 100));
        assertEquals(SQUARE_STAMP, render(canvas).getPixel(135, 100));
        // x 85 falls between the two stamps. y 20 is 80 px off the stroke, beyond half of a 70 px
        // stamp.
        assertEquals(0, alphaAt(85, 100));
        assertEquals(0, alphaAt(35, 20));

        // The eraser (25 px wide) clears a vertical line through the first stamp.
        canvas.setMode(BrushCanvasView.DrawMode.ERASER);
        stroke(35, 20, 35, 180);
        assertEquals(0, alphaAt(35, 100));
        // x 10 is 25 px left of the eraser line, outside its 12.5 px half-width but still inside
        // the stamp that spans x 0 to 70.
        assertEquals(SQUARE_STAMP, render(canvas).getPixel(10, 100));

        // Undo brings back the erased stamp, and redo erases it again. This proves the eraser
        // stroke is its own history step.
        assertTrue(canvas.undo());
        assertEquals(SQUARE_STAMP, render(canvas).getPixel(35, 100));
        assertTrue(canvas.canRedo());
        assertTrue(canvas.redo());
        assertEquals(0, alphaAt(35, 100));

        // The mode must go back to BRUSH, or the triangle stroke would erase instead of stamp.
        canvas.setMode(BrushCanvasView.DrawMode.BRUSH);
        canvas.setBrush(triangle);
        stroke(20, 30, 180, 30);
        // Both the free and the pro brush are listed, in the order they were first used.
        assertEquals(Arrays.asList(square, triangle), canvas.getAllUsedBrush());
        assertEquals(Collections.singletonList(triangle), canvas.getAllUsedProBrush());
        // The snapshot for export drops the pro strokes; undoing it brings them back.
        canvas.saveSnapshot();
        assertTrue(canvas.getAllUsedProBrush().isEmpty());
        assertTrue(canvas.undo());
        assertEquals(Collections.singletonList(triangle), canvas.getAllUsedProBrush());
    }

    @Test
    public void previewShowsAtItsOwnSizeWhileShown() {
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the 100x80 measured size can only
        // come from the constructor.
        BrushPreviewView preview = new BrushPreviewView(activity, 100, 80).withBrush(square).withScale(2f).withAlpha(128);
        preview.measure(0, 0);
        assertEquals(100, preview.getMeasuredWidth());
        assertEquals(80, preview.getMeasuredHeight());
        preview.hide();
        assertEquals(View.GONE, preview.getVisibility());
        preview.show();
        assertEquals(View.VISIBLE, preview.getVisibility());
    }

    /**
     * Builds one multi-pointer event from x,y pairs, with pointer ids 0..n-1 in order. An odd
     * trailing value is dropped.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // All times, meta and button state, device id, edge flags, source and flags are 0, and
        // both precisions are 1.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchLayerSplitsDragsFromTwoFingerGestures() {
        TouchPointView touch = new TouchPointView(activity);
        List<String> calls = new ArrayList<>();
        touch.dragListener = new TouchPointView.TouchDragListener() {
            public void onDown(PointF p) { calls.add("down " + p.x); }
            public void onMove(PointF p) { calls.add("move " + p.x); }
            public void onUp(PointF p) { calls.add("up " + p.x); }
        };
        touch.touchListener = new TouchPointView.TouchListener() {
            public void onPointerDown() { calls.add("pointerDown"); }
            public void onGestureBegin() { calls.add("begin"); }
            public void onScale(float scale) { calls.add("scale " + scale); }
            public int onTranslate(float dx, float dy) { calls.add("translate " + dx + " " + dy); return 0; }
            public void onGestureEnd() { calls.add("end"); }
        };
        touch.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        touch.onTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 10));
        touch.onTouchEvent(event(MotionEvent.ACTION_UP, 20, 10));
        // With one finger, only the drag listener is called, and it is given each point's x.
        assertEquals(Arrays.asList("down 10.0", "move 20.0", "up 20.0"), calls);

        calls.clear();
        // Android encodes the pointer index in the bits above ACTION_POINTER_INDEX_SHIFT, so these
        // actions refer to the second finger.
        int pointer1Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointer1Up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch.onTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 10));
        touch.onTouchEvent(event(pointer1Down, 20, 10, 120, 10));
        touch.onTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 10, 120, 10));
        // The fingers spread from 100 to 200 px apart and their midpoint moves 40 px right.
        touch.onTouchEvent(event(MotionEvent.ACTION_MOVE, 10, 10, 210, 10));
        touch.onTouchEvent(event(pointer1Up, 10, 10, 210, 10));
        touch.onTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
        // Once the second finger lands, the drag listener sees no further moves or up. Scale is
        // 200 / 100 = 2.0. Translate is the midpoint shift from (20+120)/2 = 70 to (10+210)/2 =
        // 110, which is 40. The final single-finger up adds no "up" call.
        assertEquals(Arrays.asList("down 20.0", "pointerDown", "begin", "scale 2.0", "translate 40.0 0.0", "end"), calls);
    }
}
