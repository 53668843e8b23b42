/*
 * Shows the VIP features and one selectable row per product, then buys the chosen product through
 * BillingManager.purchase. Both lists come from ConfigManager callbacks that are moved to the UI
 * thread. showPrices chooses the first product, which lets the purchase button work without a tap.
 * A paid result posts a PurchaseEvent on the default EventBus and closes the page. onDestroy then
 * tells the static callback given to start whether a purchase was attempted.
 */
package prilaren.com.pack.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.accordion.mockup.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import prilaren.com.pack.bean.VipFeature;
import prilaren.com.pack.bean.price.PriceInfo;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.utils.ChannelUtils;

/**
 * The VIP purchase page: the VIP features and the products with their prices from the bundled
 * data, and a purchase button for the chosen product that goes to the store's billing.
 */
public class VipActivity extends Activity {

    /**
     * The opener's callback; it learns, when the page closes, whether a purchase was tried.
     */
    private static ResultCallback<Boolean> resultCallback;

    private LinearLayout featureLayout;
    private LinearLayout priceLayout;
    private TextView resultText;

    /**
     * Null until showPrices adds at least one row. It then holds the tag of the chosen row, which
     * is the full product id.
     */
    private String selectedProductId;
    /**
     * Set on the first purchase tap and never cleared, so a refused purchase still reports true to
     * the opener.
     */
    private boolean purchaseRequested;

    /**
     * Opens the page. fromEdit tells it was opened for a locked feature of the editor (the page
     * shows the same either way); callback may be null.
     */
    public static void start(Context context, boolean fromEdit, ResultCallback<Boolean> callback) {
        // Stored statically before the activity exists. A second start before the first page
        // closes replaces it, and the earlier callback is then never called.
        resultCallback = callback;
        Intent intent = new Intent(context, VipActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        featureLayout = findViewById(R.id.llFeatures);
        priceLayout = findViewById(R.id.llPrices);
        resultText = findViewById(R.id.tvResult);
        findViewById(R.id.ivClose).setOnClickListener(v -> finish());
        findViewById(R.id.btnPurchase).setOnClickListener(this::onPurchaseClick);

        // Both lists may arrive on a background thread.
        ConfigManager.getInstance().getVipFeatures(features -> runOnUiThread(() -> showFeatures(features)));
        ConfigManager.getInstance().getPriceInfos(prices -> runOnUiThread(() -> showPrices(prices)));
    }

    private void showFeatures(List<VipFeature> features) {
        if (features == null) {
            return;
        }
        for (VipFeature feature : features) {
            // With attachToRoot false the row is returned unattached and added by addView below.
            // The cast needs the item layout's root to be a TextView.
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_vip_feature, featureLayout, false);
            item.setText(ChannelUtils.getLocalizedText(feature.localizedName, feature.name));
            featureLayout.addView(item);
        }
    }

    /**
     * One row per product, for example "yearly  $19.99". The first product is chosen at the
     * start; a tap on a row chooses it.
     */
    private void showPrices(List<PriceInfo> prices) {
        if (prices == null) {
            return;
        }
        for (PriceInfo price : prices) {
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_vip_price, priceLayout, false);
            // The label keeps only the text after the last dot, so "com.app.vip.yearly" gives
            // "yearly". An id with no dot gives lastIndexOf -1, and substring(0) keeps the whole
            // id.
            String name = price.productId.substring(price.productId.lastIndexOf('.') + 1);
            item.setText(name + "  " + price.price);
            // The tag carries the full id, which onPriceClick reads back into selectedProductId.
            item.setTag(price.productId);
            item.setOnClickListener(this::onPriceClick);
            priceLayout.addView(item);
        }
        // Choosing the first row through onPriceClick sets both selectedProductId and the
        // highlight, so a purchase works before any row is tapped.
        if (priceLayout.getChildCount() > 0) {
            onPriceClick(priceLayout.getChildAt(0));
        }
    }

    private void onPriceClick(View view) {
        selectedProductId = (String) view.getTag();
        // Exactly one row ends up selected and every other row is cleared, so state-based styling
        // marks only the chosen product.
        for (int i = 0; i < priceLayout.getChildCount(); i++) {
            View item = priceLayout.getChildAt(i);
            item.setSelected(item == view);
        }
    }

    /**
     * Does nothing until the prices have loaded and a product is chosen.
     */
    private void onPurchaseClick(View view) {
        if (selectedProductId == null) {
            return;
        }
        purchaseRequested = true;
        // Copied so that the result names the product actually sent to billing, even if another
        // row is tapped before billing answers.
        String productId = selectedProductId;
        BillingManager.purchase(this, productId, paid -> runOnUiThread(() -> onPurchaseResult(productId, paid)));
    }

    /**
     * A paid purchase tells the app's screens and closes the page; a refused one is shown here.
     */
    private void onPurchaseResult(String productId, boolean paid) {
        // finish() leads to onDestroy, which passes purchaseRequested, true at this point, to the
        // opener.
        if (paid) {
            EventBus.getDefault().post(new PurchaseEvent(productId));
            finish();
        } else {
            // The page stays open for another try, and purchaseRequested stays true.
            resultText.setVisibility(View.VISIBLE);
            resultText.setText(R.string.purchase_refused);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells a real close apart from a destroy for a configuration change, when the
        // static callback must stay for the recreated page. Clearing it afterwards keeps it from
        // being called twice.
        if (isFinishing() && resultCallback != null) {
            resultCallback.onResult(purchaseRequested);
            resultCallback = null;
        }
    }
}
