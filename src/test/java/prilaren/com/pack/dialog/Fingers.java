/*
 * Runs pending main-looper work, then fails the test unless the view is shown and has a non-zero
 * width and height, and only then clicks it.
 */
package prilaren.com.pack.dialog;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: a finger's tap, which only lands on a shown view that has a size after layout.
 */
public final class Fingers {

    public static void tap(View view) {
        // Idling first lets any queued layout pass run, so the size check below sees laid-out
        // values rather than zeros.
        ShadowLooper.idleMainLooper();
        assertTrue("not shown", view.isShown());
        assertTrue("no size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }
}
