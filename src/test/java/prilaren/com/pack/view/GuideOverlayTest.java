/*
 * Exercises GuideOverlay against a real activity window, with a 10x10 clickable target placed at
 * (100, 100) in a FrameLayout and a counter of its clicks. Some tests call the overlay's
 * onTouchEvent directly with a single down event; one sends a full down/up pair through the decor
 * view instead. Each checks where the touch went: the target's click count, the outside listener,
 * and whether the overlay is still attached to the decor view.
 */
package prilaren.com.pack.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GuideOverlayTest {

    private Activity activity;
    private View target;
    private int clicks;
    /**
     * Window coordinates of the target's top-left corner, filled once layout has run in setUp.
     */
    private int[] loc = new int[2];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        target = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(10, 10);
        lp.leftMargin = 100;
        lp.topMargin = 100;
        root.addView(target, lp);
        target.setOnClickListener(v -> clicks++);
        activity.setContentView(root);
        // Layout only happens when the looper runs, so without this idle the target's location
        // would still be unset.
        ShadowLooper.idleMainLooper();
        target.getLocationInWindow(loc);
    }

    private boolean tap(GuideOverlay overlay, float x, float y) {
        // Goes straight to the overlay and skips the decor view's dispatch, so only the overlay's
        // own hit test decides the result.
        return overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void tapInsideTheHoleClicksTheTargetAndDismisses() {
        GuideOverlay overlay = new GuideOverlay(activity)
                .highlightShape(target, GuideOverlay.ShapeType.Rectangle, 1f).show();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertSame(decor, overlay.getParent());

        // The offset of 5 is the centre of the 10x10 target, well inside the hole.
        assertTrue(tap(overlay, loc[0] + 5, loc[1] + 5));
        assertEquals(1, clicks);
        assertNull(overlay.getParent());
    }

    private void finger(float x, float y) {
        View decor = activity.getWindow().getDecorView();
        // A full down/up pair through the decor view, so the click is counted only if the touch
        // travels on to the target.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFingerInsideANoDismissHoleClicksTheTargetOnceAndTheOverlayStays() {
        GuideOverlay overlay = new GuideOverlay(activity)
                .highlightShapeNoDismiss(target, GuideOverlay.ShapeType.Rectangle, 1f, false).show();
        ShadowLooper.idleMainLooper();
        finger(loc[0] + 5, loc[1] + 5);
        assertEquals(1, clicks);
        assertSame(activity.getWindow().getDecorView(), overlay.getParent());
    }

    @Test
    public void smallTargetsGrowOnEverySide() {
        // A 10x10 target is small for the window, so its hit box grows by 10 px on each side.
        GuideOverlay overlay = new GuideOverlay(activity)
                .highlightShape(target, GuideOverlay.ShapeType.Rectangle, 1f).show();
        ShadowLooper.idleMainLooper();
        // An offset of 18 is 8 px past the right and bottom edges of the 10x10 target, so only the
        // grown hit box can catch it.
        tap(overlay, loc[0] + 18, loc[1] + 18);
        assertEquals(1, clicks);
    }

    @Test
    public void tapOutsideGoesToTheOutsideListener() {
        float[] seen = new float[2];
        GuideOverlay overlay = new GuideOverlay(activity)
                .highlightShape(target, GuideOverlay.ShapeType.Circle, 1f)
                .setOutsideTouchListener((x, y) -> {
                    seen[0] = x;
                    seen[1] = y;
                    return false;
                }).show();
        // (5, 300) is far from the target near (100..110, 100..110). The test expects the
        // listener's false to come back from onTouchEvent.
        assertFalse(tap(overlay, 5, 300));
        assertEquals(300f, seen[1], 0f);
        assertEquals(0, clicks);
        assertSame(activity.getWindow().getDecorView(), overlay.getParent());
    }
}
