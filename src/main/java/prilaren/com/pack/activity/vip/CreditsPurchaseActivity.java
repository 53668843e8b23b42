/*
 * Shows the user's credit balance and three buttons that buy the 10, 25 and 50 credit packs, each
 * through its own BillingManager method called with this activity. The button labels get their
 * prices once ConfigManager delivers the credits config. That delivery is posted to the UI thread
 * before showPrices touches any view.
 */
package prilaren.com.pack.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.accordion.mockup.R;

import prilaren.com.pack.bean.CreditsConfig;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.manager.CreditsManager;

/**
 * The credits shop: the balance and the three credit packs with their prices, each bought
 * through the store's billing.
 */
public class CreditsPurchaseActivity extends Activity {

    /**
     * Opens the shop from any Context. A context that is not an Activity has no task to join, so
     * the intent gets FLAG_ACTIVITY_NEW_TASK, which startActivity needs from such a context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CreditsPurchaseActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits_purchase);

        TextView balanceText = findViewById(R.id.tvCreditsCount);
        // The balance is read once, at creation, so a purchase made while the page is open does
        // not change the text shown here.
        balanceText.setText(getString(R.string.you_have_d_credits, CreditsManager.getInstance().getAccount().getCreditsText(false)));
        findViewById(R.id.ivClose).setOnClickListener(v -> finish());
        // The buttons work before the prices arrive. Their pack sizes of 10, 25 and 50 match the
        // counts that showPrices writes into the same views.
        findViewById(R.id.tvLowPrice).setOnClickListener(v -> BillingManager.buyCredits10(this));
        findViewById(R.id.tvMidPrice).setOnClickListener(v -> BillingManager.buyCredits25(this));
        findViewById(R.id.tvHighPrice).setOnClickListener(v -> BillingManager.buyCredits50(this));

        // The config may arrive on a background thread.
        ConfigManager.getInstance().getCreditsConfig(config -> runOnUiThread(() -> showPrices(config)));
    }

    private void showPrices(CreditsConfig config) {
        // A null config leaves the three labels as the layout defines them.
        if (config == null) {
            return;
        }
        ((TextView) findViewById(R.id.tvLowPrice)).setText(getString(R.string.credits_pack_price, 10, config.lowPrice));
        ((TextView) findViewById(R.id.tvMidPrice)).setText(getString(R.string.credits_pack_price, 25, config.midPrice));
        ((TextView) findViewById(R.id.tvHighPrice)).setText(getString(R.string.credits_pack_price, 50, config.highPrice));
    }
}
