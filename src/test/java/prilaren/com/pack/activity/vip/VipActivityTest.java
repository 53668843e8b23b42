/*
 * Robolectric tests of the paid pages: the VIP page, the credit-pack dialog and its consume step.
 * In these tests every purchase attempt is refused and BillingManager.checkAccess() stays false
 * throughout. Content that fills in asynchronously is awaited by polling: up to 200 rounds of a 10
 * ms sleep followed by idling the main looper, about two seconds in all.
 */
package prilaren.com.pack.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prilaren.com.pack.dialog.Fingers.tap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.accordion.mockup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.manager.CreditsManager;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    @Test
    public void vipPageListsFeaturesAndPricesAndRefusesThePurchaseWhileEveryCheckStaysClosed() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        // VipActivity.start records the page intent on the application shadow instead of opening
        // it. The test replays that intent into its own controller, and results collects every
        // Boolean the callback receives.
        VipActivity.start(host, true, results::add);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<VipActivity> controller = Robolectric.buildActivity(VipActivity.class, intent).setup();
        VipActivity page = controller.get();
        ViewGroup features = page.findViewById(R.id.llFeatures);
        ViewGroup prices = page.findViewById(R.id.llPrices);
        // The loop ends quietly when the time runs out; an empty list then fails in the assertions
        // below.
        for (int i = 0; i < 200 && (features.getChildCount() == 0 || prices.getChildCount() == 0); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("All templates", ((TextView) features.getChildAt(0)).getText().toString());
        assertEquals(3, features.getChildCount());
        // The bundled price list depends on the install's price group.
        assertEquals(3, prices.getChildCount());
        assertTrue(((TextView) prices.getChildAt(0)).getText().toString().startsWith("monthly  $"));
        // The first price row starts out selected.
        assertTrue(prices.getChildAt(0).isSelected());

        // The refused purchase is reported in tvResult, and the page stays open.
        page.findViewById(R.id.btnPurchase).performClick();

        TextView result = page.findViewById(R.id.tvResult);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(page.getString(R.string.purchase_refused), result.getText().toString());
        assertFalse(page.isFinishing());
        assertFalse(BillingManager.checkAccess());

        // Closing and destroying the page delivers exactly one callback, carrying true, while
        // access stays off.
        page.findViewById(R.id.ivClose).performClick();
        controller.pause().stop().destroy();
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertFalse(BillingManager.checkAccess());
    }

    @Test
    public void creditPacksShowTheirPricesOnEveryOpeningAndAreRefused() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is built and shown twice, so prices must load again on the second opening,
        // not only the first time.
        for (int opening = 0; opening < 2; opening++) {
            PurchaseCreditsDialog dialog = new PurchaseCreditsDialog(host, 1, "logo");
            dialog.addImage("file:///android_asset/logo/none.png");
            dialog.show();
            assertEquals(host.getString(R.string.you_have_d_credits, "0"), text(dialog, R.id.tvCreditsCount));
            // Waits for the high price, then checks all three packs' type and price text.
            waitForText(dialog, R.id.tvHighPrice);
            assertEquals("10 credits $ 3.99", text(dialog, R.id.tvLowType) + " " + text(dialog, R.id.tvLowPrice));
            assertEquals("25 credits $ 6.99", text(dialog, R.id.tvMidType) + " " + text(dialog, R.id.tvMidPrice));
            assertEquals("50 credits $ 9.99", text(dialog, R.id.tvHighType) + " " + text(dialog, R.id.tvHighPrice));

            // Tapping a pack shows the refusal as a toast and leaves the credits at 0.
            tap(dialog.findViewById(R.id.tabLow));
            ShadowLooper.idleMainLooper();
            assertEquals(host.getString(R.string.purchase_refused), ShadowToast.getTextOfLatestToast());
            assertEquals(0, CreditsManager.getInstance().getAccount().credits);
            assertFalse(BillingManager.checkAccess());
            tap(dialog.findViewById(R.id.ivClose));
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void theConsumeStepPricesItsSourceAndOffersMoreCreditsAndGoPro() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PurchaseCreditsDialog dialog = new PurchaseCreditsDialog(host, 2, "mockup");
        dialog.addImage("file:///android_asset/logo/none.png");
        dialog.show();
        // With these constructor arguments the dialog shows the consume step, whose price text is
        // "3", along with the Go Pro link.
        waitForText(dialog, R.id.tvPrice);
        assertEquals("3", text(dialog, R.id.tvPrice));
        assertTrue(dialog.findViewById(R.id.tvGoPro).isShown());

        // More credits closes the dialog and starts CreditsPurchaseActivity.
        tap(dialog.findViewById(R.id.tvMore));
        assertFalse(dialog.isShowing());
        assertEquals(CreditsPurchaseActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    private static void waitForText(Dialog dialog, int id) throws InterruptedException {
        // Polls until the view's text is non-empty, with the same limit as the VIP page loop.
        for (int i = 0; i < 200 && text(dialog, id).isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String text(Dialog dialog, int id) {
        // Assumes the view with this id is a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
