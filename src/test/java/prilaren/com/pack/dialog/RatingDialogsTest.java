/*
 * Robolectric tests that drive the three rating flows by clicking dialog buttons and then checking
 * what followed. The shadow application records started activities, BillingManager.checkAccess
 * reports whether access was granted, and AppPrefs holds the refusal counters. Delayed work posted
 * by a dialog runs only when the test idles the main looper for a given duration, so each step of
 * the virtual clock can be asserted separately.
 */
package prilaren.com.pack.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.accordion.mockup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogsTest {

    /**
     * A freshly created activity for each test, taken through its full lifecycle by setup() so the
     * dialogs have a live host.
     */
    private Activity activity;
    /**
     * Shadow of the application; getNextStartedActivity returns and removes the oldest recorded
     * intent, or null when none is left.
     */
    private ShadowApplication app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void rewardRateOpensTheStoreAndGrantsTheTrialFiveSecondsLaterWithASuccessDialog() {
        RatingRewardDialog dialog = new RatingRewardDialog(activity);
        dialog.show();
        assertEquals(activity.getString(R.string.rate_us_to_get_free_vip), text(dialog, R.id.tvTips));

        dialog.findViewById(R.id.btnRate).performClick();

        assertFalse(dialog.isShowing());
        // The store intent is recorded as soon as Rate is clicked, before any clock advance.
        Intent market = app.getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertFalse(BillingManager.checkAccess());
        // The grant is delayed: after 4 seconds there is still no access, and one more second (5
        // in total) grants it.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(BillingManager.checkAccess());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(BillingManager.checkAccess());
        // getLatestDialog returns the most recently shown dialog, which must be the success dialog
        // shown together with the grant.
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof RatingSuccessDialog && success.isShowing());
        success.findViewById(R.id.btnOk).performClick();
        assertFalse(success.isShowing());
    }

    @Test
    public void rewardClosedWithoutRatingCountsARefusalOpensTheVipPageAndGrantsNothing() {
        RatingRewardDialog dialog = new RatingRewardDialog(activity);
        dialog.show();
        assertEquals(activity.getString(R.string.no_thanks), text(dialog, R.id.btnNextTime));

        dialog.findViewById(R.id.btnNextTime).performClick();
        // Idling well past the 5-second delay shows that a refusal never leads to a delayed grant.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertFalse(dialog.isShowing());
        assertFalse(BillingManager.checkAccess());
        // The first refusal sets the count to 1 and the interval to 2.
        assertEquals(1, AppPrefs.getInstance().getRewardRateCount());
        assertEquals(2, AppPrefs.getInstance().getRewardRateInterval());
        // A refusal sends the user to the VIP page instead of the store.
        assertEquals(VipActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // A second refusal leaves the interval as it is.
        RatingRewardDialog again = new RatingRewardDialog(activity);
        again.show();
        again.findViewById(R.id.btnNextTime).performClick();
        assertEquals(2, AppPrefs.getInstance().getRewardRateCount());
        assertEquals(2, AppPrefs.getInstance().getRewardRateInterval());
    }

    @Test
    public void saveRatingOpensTheStoreWithoutAnyReward() {
        RatingSaveDialog dialog = new RatingSaveDialog(activity);
        dialog.show();
        assertEquals(activity.getString(R.string.your_rating_and_feedback), text(dialog, R.id.tvTips));
        assertEquals(activity.getString(R.string.later), text(dialog, R.id.btnNextTime));

        dialog.findViewById(R.id.btnRate).performClick();
        // The same 10-second idle as in the refusal test shows that this dialog posts no delayed
        // reward.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + activity.getPackageName(), app.getNextStartedActivity().getDataString());
        assertFalse(BillingManager.checkAccess());

        RatingSaveDialog later = new RatingSaveDialog(activity);
        later.show();
        later.findViewById(R.id.btnNextTime).performClick();
        assertFalse(later.isShowing());
        // The store intent was already taken off the queue above, so null here means Later started
        // no activity at all.
        assertNull(app.getNextStartedActivity());
    }

    /**
     * Reads a dialog view's text; the id must belong to a TextView, or the cast throws and the
     * test fails.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
