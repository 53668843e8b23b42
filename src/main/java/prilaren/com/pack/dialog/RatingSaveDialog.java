/*
 * Rating prompt with no reward: show logs the trigger and marks the prompt as shown, the rate
 * button records the rating and opens the store listing, and any other close logs a close event.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.accordion.mockup.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.prefs.AppPrefs;
import prilaren.com.pack.utils.ChannelUtils;

public class RatingSaveDialog extends BaseDialog {
    /**
     * Set by onRate before dismiss, so a rating is not also counted as a close.
     */
    private boolean rated;

    public RatingSaveDialog(Context context) {
        super(context, R.style.Dialog);
    }

    private void initViews() {
        TextView tipsTv = findViewById(R.id.tvTips);
        TextView nextTimeBtn = findViewById(R.id.btnNextTime);
        TextView rateBtn = findViewById(R.id.btnRate);

        tipsTv.setText(Html.fromHtml(getContext().getString(R.string.your_rating_and_feedback)));
        nextTimeBtn.setText(Html.fromHtml(getContext().getString(R.string.later)));

        rateBtn.setOnClickListener(this::onRate);
        nextTimeBtn.setOnClickListener(this::onNextTime);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Every dismiss without a rating, including the later button, logs the close event.
        if (!rated) {
            EventTracker.track("评星_非激励性_关闭");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_save);

        // The views exist only after setContentView, so initViews must follow it.
        initViews();
    }

    public void onNextTime(View view) {
        dismiss();
    }

    public void onRate(View view) {
        rated = true;

        AppPrefs.getInstance().setRated();
        // Opens the store page for this app's own package name.
        ChannelUtils.openMarket(getHostContext(), getHostContext().getPackageName());

        EventTracker.track("评星_非激励性_评价");

        dismiss();
    }

    @Override
    public void show() {
        super.show();

        EventTracker.track("评星_非激励性_触发");
        AppPrefs.getInstance().setNormalRateShown(true);
    }
}
