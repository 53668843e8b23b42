// Stand-in for the store's billing service: nothing is ever paid for here (the free trial is the app's own, in prefs).
package prilaren.com.pack.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.accordion.mockup.R;

import prilaren.com.pack.App;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.utils.ToastUtils;

public class BillingManager {
    private static final String TAG = "BillingManager";
    private static final String PREFS_NAME = "billing";
    private static final String KEY_FREE_TRIAL_END = "free_trial_end";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Whether the user has the pro features. Nothing is ever paid for with this stand-in, so only
     * a running free trial gives access.
     */
    public static boolean checkAccess() {
        return System.currentTimeMillis() < prefs().getLong(KEY_FREE_TRIAL_END, 0);
    }

    /**
     * The app's own free trial (the rating reward): access for the given number of days from now,
     * kept in prefs.
     */
    public static void startFreeTrial(int days) {
        prefs().edit().putLong(KEY_FREE_TRIAL_END, System.currentTimeMillis() + days * DAY_MS).apply();
    }

    /**
     * Buys the VIP product. The store answers "not paid": the callback always gets false.
     */
    public static void purchase(Activity activity, String productId, ResultCallback<Boolean> callback) {
        Log.i(TAG, "purchase refused: " + productId);
        callback.onResult(false);
    }

    public static void buyCredits10(Activity activity) {
        refuseCredits("com.accordion.mockup.10credits");
    }

    public static void buyCredits25(Activity activity) {
        refuseCredits("com.accordion.mockup.25credits");
    }

    public static void buyCredits50(Activity activity) {
        refuseCredits("com.accordion.mockup.50credits");
    }

    /**
     * A credits purchase has no answer for its caller, so the refusal is told to the user.
     */
    private static void refuseCredits(String productId) {
        Log.i(TAG, "purchase refused: " + productId);
        ToastUtils.show(R.string.purchase_refused);
    }

    private static SharedPreferences prefs() {
        return App.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
