/*
 * Rating prompt that rewards a rating with a free trial and, on any other close, opens the VIP
 * screen and spaces out later prompts. show records the trigger number and marks the prompt as
 * shown. onRate sets rated, opens the store and dismisses, then grants the reward 5 seconds later.
 * dismiss takes the not-rated path only while rated is false, so the order of steps in onRate
 * matters.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.accordion.mockup.R;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.prefs.AppPrefs;
import prilaren.com.pack.utils.ChannelUtils;
import prilaren.com.pack.utils.ThreadUtils;

import org.greenrobot.eventbus.EventBus;

public class RatingRewardDialog extends BaseDialog {

    /**
     * Set before dismiss in onRate, so closing after a rating skips the not-rated path.
     */
    private boolean rated;

    /**
     * One-based number of this prompt, used in every event name.
     */
    private int triggerCount;

    public RatingRewardDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    /**
     * Grants the trial, posts a purchase change on the event bus, then shows RatingSuccessDialog
     * on the current top Activity if that Activity is still alive.
     */
    private void grantReward() {
        BillingManager.startFreeTrial(3);
        EventTracker.track("评星_激励性_第" + triggerCount + "次_成功解锁");
        EventBus.getDefault().post(new PurchaseEvent(null));
        showSuccessDialog();
    }

    private void showSuccessDialog() {
        Activity topActivity = ActivityTracker.getInstance().getTopActivity();
        if (topActivity != null && !topActivity.isFinishing() && !topActivity.isDestroyed()) {
            new RatingSuccessDialog(topActivity).show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Closed without rating
        if (!rated) {
            AppPrefs.getInstance().increaseRewardRateCount();
            // The interval grows by 2 only while the incremented count is below 2, e.g. going from
            // 0 to 1 on the first close.
            if (AppPrefs.getInstance().getRewardRateCount() < 2) {
                AppPrefs.getInstance().setRewardRateInterval(AppPrefs.getInstance().getRewardRateInterval() + 2);
            }

            VipActivity.start(getContext(), false, null);
            EventTracker.track("评星_激励性_第" + triggerCount + "次_关闭");
        }
    }

    public void onNotNowClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);

        TextView tipView = findViewById(R.id.tvTips);
        TextView nextTimeBtn = findViewById(R.id.btnNextTime);
        TextView rateBtn = findViewById(R.id.btnRate);

        tipView.setText(Html.fromHtml(getContext().getString(R.string.rate_us_to_get_free_vip)));
        nextTimeBtn.setText(Html.fromHtml(getContext().getString(R.string.no_thanks)));

        rateBtn.setOnClickListener(this::onRate);
        nextTimeBtn.setOnClickListener(this::onNotNowClick);
    }

    public void onRate(View view) {
        rated = true;

        EventTracker.track("评星_激励性_第" + triggerCount + "次_评价");

        AppPrefs.getInstance().setRated();
        ChannelUtils.openMarket(getHostContext(), getHostContext().getPackageName());
        dismiss();
        // Grant the reward a few seconds after sending the user to the store
        ThreadUtils.postDelayed(this::grantReward, 5000);
    }

    @Override
    public void show() {
        super.show();

        // Stored count plus one, e.g. a stored 0 makes this the first trigger; computed after
        // super.show.
        triggerCount = AppPrefs.getInstance().getRewardRateCount() + 1;
        EventTracker.track("评星_激励性_第" + triggerCount + "次_触发");

        AppPrefs.getInstance().setRewardRateShown(true);
    }
}
