/*
 * Robolectric tests of DebugMenuManager's hidden trigger. Tapping a bound view five times quickly
 * shows a DebugMenuDialog whose buttons start the event screen, start the crash screen, or just
 * close. DebugMenuManager keeps its state statically, so tearDown turns it off after each test.
 * clickAnchor taps, idles the main looper so the show runs, and returns the last dialog
 * ShadowDialog recorded. That is why an earlier dialog must be reset before checking that none
 * appears.
 */
package app.debug.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prilaren.com.pack.dialog.Fingers.tap;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.config.flags.DebugFlags;
import app.core.hooks.DebugHooks;
import app.core.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DebugMenuManagerTest {

    private Activity activity;
    private View anchor;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = new View(activity);
        activity.setContentView(anchor, new FrameLayout.LayoutParams(200, 200));
        // Lets the first layout pass run so that taps land on a laid-out view.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        DebugMenuManager.setEnabled(false);
    }

    private Dialog clickAnchor(int times) {
        for (int i = 0; i < times; i++) {
            tap(anchor);
        }
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fiveQuickClicksOpenTheMenuWhoseButtonsStartTheDebugScreens() {
        DebugMenuManager.setEnabled(true);
        // Enabling also sets DebugFlags and installs DebugHooks, and disabling at the end must
        // undo both.
        assertTrue(DebugFlags.enabled && DebugHooks.installed);
        DebugMenuManager.bindClickTrigger(anchor);

        assertNull(clickAnchor(4));
        Dialog menu = clickAnchor(1);
        assertTrue(menu instanceof DebugMenuDialog && menu.isShowing());
        tap(menu.findViewById(ViewIds.eventButton));
        assertFalse(menu.isShowing());
        assertEquals(EventSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Five more taps open a fresh menu, which shows that the count starts over after a menu
        // opens.
        menu = clickAnchor(5);
        tap(menu.findViewById(ViewIds.crashButton));
        assertEquals(CrashBrowseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        menu = clickAnchor(5);
        tap(menu.findViewById(ViewIds.closeButton));
        assertFalse(menu.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        DebugMenuManager.setEnabled(false);
        assertFalse(DebugFlags.enabled || DebugHooks.installed);
    }

    @Test
    public void aPauseRestartsTheCountAndADisabledMenuNeverOpens() throws InterruptedException {
        DebugMenuManager.setEnabled(true);
        DebugMenuManager.bindClickTrigger(anchor);
        clickAnchor(4);
        // The pause is real sleeping time, not idled looper time.
        Thread.sleep(600);
        assertNull(clickAnchor(4));
        assertNotNull(clickAnchor(1));

        ShadowDialog.reset();
        DebugMenuManager.setEnabled(false);
        assertNull(clickAnchor(5));
    }
}
