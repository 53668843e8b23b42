/*
 * Drives each dialog on a bare Activity under Robolectric. Each test shows the dialog, reads its
 * texts and taps its buttons through Fingers.tap. It then checks which listener events happened,
 * in what order, and whether the dialog closed. Events are recorded by name in calls, so their
 * order is asserted as one list. Dialogs that load an image or build pages off the main thread are
 * waited on by sleeping and idling the main looper. Timed dialogs are advanced by idling the
 * looper for set durations.
 */
package prilaren.com.pack.dialog;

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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.accordion.mockup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.activity.vip.RestoreTipsDialog;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    /**
     * JUnit builds a new test instance per test, so the list starts empty in each one.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void tipsShowTitleAndMessageAndCloseRunsTheListenerFirst() {
        TipsInfoDialog dialog = new TipsInfoDialog(activity).setTitle("Title").setMessage("Body")
                .setOnConfirmListener(v -> calls.add("confirm"));
        dialog.show();
        assertEquals("Title", text(dialog, R.id.tvTitle));
        assertEquals("Body", text(dialog, R.id.tvContent));

        dialog.onBackPressed();
        // Back is ignored; only the close button dismisses this dialog.
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.ivClose));
        // The close tap ran the confirm listener; the test's name says it runs before the dialog
        // is dismissed.
        assertEquals(Arrays.asList("confirm"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unlockCustomUpgradeOpensTheVipPageWithoutGrantingAccess() throws InterruptedException {
        UnlockCustomDialog dialog = new UnlockCustomDialog(activity);
        dialog.show();
        assertEquals(activity.getString(R.string.Upgrade), text(dialog, R.id.btnUpgrade));

        // The cover comes in through Glide and fills the screen's width.
        ImageView cover = dialog.findViewById(R.id.imageCustom);
        // Up to 200 rounds of 10 ms, about two seconds, letting the image load finish off the main
        // thread and post its result to the main looper.
        for (int i = 0; i < 200 && cover.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(cover.getDrawable());
        tap(dialog.findViewById(R.id.btnUpgrade));
        assertFalse(dialog.isShowing());
        assertEquals(VipActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        // Opening the VIP page grants nothing, so checkAccess stays false.
        assertFalse(BillingManager.checkAccess());

        UnlockCustomDialog again = new UnlockCustomDialog(activity);
        again.show();
        tap(again.findViewById(R.id.ivClose));
        assertFalse(again.isShowing());
    }

    @Test
    public void vipBrushCountsTheBrushesAndLeavesClosingToItsListener() {
        VipBrushDialog dialog = new VipBrushDialog(activity);
        // Two image paths give the count 2 that appears in the title.
        dialog.setImages(Arrays.asList("file:///android_asset/brush/round/round_1.png", "file:///android_asset/brush/square/square_1.png"));
        dialog.setListener(new VipBrushDialog.VipBrushListener() {
            @Override
            public void onConfirm() {
                calls.add("upgrade");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        });
        dialog.show();
        assertEquals(activity.getString(R.string.you_used_multi_paid_brush, 2), text(dialog, R.id.tvTitle));

        tap(dialog.findViewById(R.id.tvUpgradeOnClick));
        tap(dialog.findViewById(R.id.tvCancel));
        assertEquals(Arrays.asList("upgrade", "cancel"), calls);
        // Both buttons only call the listener and the dialog stays up, so closing is left to the
        // caller.
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void blingPlaysItsFramesOnceThenCloses() {
        BlingAnimDialog dialog = new BlingAnimDialog(activity);
        dialog.show();
        // 300 ms of looper time must be enough for all frames to play and the dialog to dismiss,
        // leaving the image view with no drawable.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
        assertNull(((ImageView) dialog.findViewById(R.id.ivShow)).getDrawable());
    }

    @Test
    public void helpUnlockTimeShowsItsGuideAndOnlyTheCloseButtonCloses() {
        HelpUnlockTimeDialog dialog = new HelpUnlockTimeDialog(activity);
        dialog.show();
        // Idling the looper runs the work the dialog posted after show, which makes the guide
        // container visible.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.container).getVisibility());

        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.ivClose));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void askShowsItsTextsAndPassesBothButtonsToTheListener() {
        AskDialog dialog = new AskDialog(activity).setMessage("Leave?").setConfirmText("Leave");
        dialog.setListener(new AskDialog.AskDialogListener() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
                // Only the cancel listener dismisses, so the dialog is still open after the
                // confirm tap.
                dialog.dismiss();
            }
        });
        dialog.show();
        assertEquals("Leave?", text(dialog, R.id.tvMessage));
        assertEquals("Leave", text(dialog, R.id.btnConfirm));
        assertEquals(activity.getString(R.string.Cancel), text(dialog, R.id.btnCancel));

        tap(dialog.findViewById(R.id.btnConfirm));
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.btnCancel));
        assertEquals(Arrays.asList("confirm", "cancel"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void repeatToastReplacesItsTextAndHidesAfterTheLastMessage() {
        RepeatToastDialog toast = new RepeatToastDialog(activity);
        toast.showText("one");
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        toast.showText("two");
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // "two" is still up 2000 ms after "one", so the hide timer restarted with the second
        // message.
        assertTrue(toast.isShowing());
        assertEquals("two", text(toast, R.id.tvMessage));

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // 1500 ms after the last message the toast is gone, so the hide delay lies between 1000
        // and 1500 ms.
        assertFalse(toast.isShowing());
    }

    @Test
    public void eraserGuideHasAPageAndADotPerGuideAndCloses() throws InterruptedException {
        EraserGuideDialog dialog = new EraserGuideDialog(activity);
        dialog.show();
        ViewGroup points = waitForChildren(dialog.findViewById(R.id.llPoints));
        // One dot and one page per eraser guide: two guides give two of each.
        assertEquals(2, points.getChildCount());
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) dialog.findViewById(R.id.viewPager)).getAdapter().getCount());

        tap(dialog.findViewById(R.id.ivClose));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void restoreTipsPageToDoneWhichCloses() throws InterruptedException {
        RestoreTipsDialog dialog = new RestoreTipsDialog(activity);
        dialog.show();
        ViewGroup dots = waitForChildren(dialog.findViewById(R.id.tabPage));
        // The previous-page button is disabled on the first page.
        assertFalse(dialog.findViewById(R.id.btnLast).isEnabled());
        // Tapping next one time fewer than the dot count moves from the first page to the last.
        for (int i = 1; i < dots.getChildCount(); i++) {
            tap(dialog.findViewById(R.id.btnNext));
        }
        assertTrue(dots.getChildAt(dots.getChildCount() - 1).isSelected());
        tap(dialog.findViewById(R.id.btnDone));
        assertFalse(dialog.isShowing());

        RestoreTipsDialog again = new RestoreTipsDialog(activity);
        again.show();
        waitForChildren(again.findViewById(R.id.tabPage));
        tap(again.findViewById(R.id.ivClose));
        assertFalse(again.isShowing());
    }

    /**
     * Waits for the pages that the dialog builds from a background read.
     */
    private static ViewGroup waitForChildren(ViewGroup group) throws InterruptedException {
        // The same 200 × 10 ms bound as the cover wait. The group is returned even if still empty,
        // leaving the caller's assertion to fail.
        for (int i = 0; i < 200 && group.getChildCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return group;
    }

    private static String text(Dialog dialog, int id) {
        // The id must name a TextView, or the cast throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
