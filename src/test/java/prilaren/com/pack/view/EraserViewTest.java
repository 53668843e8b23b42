/*
 * Checks an EraserView at 100x100: red pen strokes, erasing in mode 2, undo and redo of both, and
 * the eraser's own width over a loaded bitmap. It also holds the render and layout helpers that
 * the other view tests in this package import.
 */
package prilaren.com.pack.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserViewTest {

    private EraserView view;

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size. The view must be laid out
     * first, because createBitmap throws on a zero width or height.
     */
    static Bitmap render(View view) {
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    /**
     * EXACTLY specs force this size whatever the layout params say, and the view is then placed at
     * the origin.
     */
    static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    /**
     * Sends a down at x0, moves every 10 px up to and including x1, and an up at x1. From 10 to
     * 90, that is nine moves.
     */
    private void stroke(float x0, float x1, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (float x = x0; x <= x1; x += 10) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y, 0));
    }

    @Before
    public void setUp() {
        view = new EraserView(RuntimeEnvironment.getApplication());
        layout(view, 100, 100);
        view.setPenColor(Color.RED);
    }

    @Test
    public void penDrawsEraserErasesAndUndoRedoReplayTheStrokes() {
        stroke(10, 90, 50);
        assertEquals(Color.RED, render(view).getPixel(50, 50));
        assertTrue(view.canUndo());

        // Each test sets mode 2 before the strokes that are expected to erase.
        view.setMode(2);
        stroke(10, 90, 50);
        assertEquals(Color.TRANSPARENT, render(view).getPixel(50, 50));

        assertTrue(view.undo());
        assertEquals(Color.RED, render(view).getPixel(50, 50));
        assertTrue(view.canRedo());
        assertTrue(view.redo());
        assertEquals(Color.TRANSPARENT, render(view).getPixel(50, 50));

        // Two undos remove the eraser stroke and then the pen stroke, leaving nothing to undo and
        // the pixel empty.
        assertTrue(view.undo());
        assertTrue(view.undo());
        assertFalse(view.canUndo());
        assertEquals(Color.TRANSPARENT, render(view).getPixel(50, 50));
    }

    @Test
    public void eraserOnAnEmptyCanvasRecordsNothing() {
        view.setMode(2);
        stroke(10, 90, 50);
        // An eraser stroke over nothing drawn adds no undo step.
        assertFalse(view.canUndo());
    }

    @Test
    public void eraserUsesItsOwnWidth() {
        Bitmap base = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.BLUE);
        view.loadBitmap(base, 0, 0, 100, 100, 0, 100, 100);
        // The pen and eraser sizes are set to opposite ends, so the width of the erased band shows
        // that the eraser size is the one applied.
        view.setPenSizeProgress(0);
        view.setEraserSizeProgress(100);
        view.setMode(2);
        stroke(10, 90, 50);
        Bitmap out = render(view);
        // 20 px off a 55 px wide eraser line: erased; far below it: kept.
        assertEquals(Color.TRANSPARENT, out.getPixel(50, 70));
        assertEquals(Color.BLUE, out.getPixel(50, 95));
    }
}
