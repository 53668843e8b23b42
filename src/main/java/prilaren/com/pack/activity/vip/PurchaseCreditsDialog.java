/*
 * Shows a non-cancelable credit dialog in one of three layouts chosen by type, with a preview of
 * the images to unlock, and either starts a credit pack purchase or confirms spending credits.
 * onCreate inflates the binding and calls refreshUi to fill the images, title, balance and pack
 * labels and to wire the clicks. It then asks ConfigManager for prices, which updatePrices writes
 * once the dialog is showing. setType can switch layouts later and remembers the old type so the
 * confirm click can log which layout led to it. Images must be given through addImage or setImages
 * before the first show, since onCreate reads their count.
 */
package prilaren.com.pack.activity.vip;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.accordion.mockup.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.adapter.AutoPollImageAdapter;
import prilaren.com.pack.bean.CreditsConfig;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.databinding.DialogPurchaseCreditsBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.dialog.CreditsHelpDialog;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.helper.image.ImageLoader;
import prilaren.com.pack.manager.CreditsManager;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.utils.UrlUtils;

public class PurchaseCreditsDialog extends BaseDialog {
    // 代币引导界面类型
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    private static final int TYPE_THREE = 3;

    private Activity activity;
    private DialogPurchaseCreditsBinding binding;
    private List<Object> images;
    private int type;

    /**
     * Type held before the last setType call; it stays 0 until then, so onConfirmClick logs
     * nothing for a dialog that was never switched.
     */
    private int previousType;
    /**
     * -1 means the spend amount comes from the config for this source; any other value is shown as
     * the spend amount as it is.
     */
    private int fixedPrice;

    private String source;

    private ConfirmListener listener;

    /**
     * Written by onConfigLoaded and stays null until the config callback arrives, in which case
     * updatePrices leaves the price texts untouched.
     */
    private CreditsConfig creditsConfig;
    /**
     * Set by onProductClick to the pack last tapped and read by logPurchaseSuccess to pick the
     * success event.
     */
    private String productId;

    public PurchaseCreditsDialog(Activity activity, int type, String source) {
        // -1 marks that no fixed price was given.
        this(activity, type, source, -1);
    }

    public PurchaseCreditsDialog(Activity activity, int type, String source, int fixedPrice) {
        super(activity, R.style.CommonMaskDialog);
        this.type = type;
        this.source = source;
        this.activity = activity;
        this.fixedPrice = fixedPrice;

        // Back press and outside taps are both ignored, so only the dialog's own buttons can close
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (getWindow() != null) {
            Window window = getWindow();
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            windowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Width is the screen width less 60dp; for example, if dp(60) returns 180 on a 1080px
            // wide screen, the dialog is 900px wide.
            windowLayoutParams.width = DensityUtils.getScreenWidth() - DensityUtils.dp(60);
            window.setAttributes(windowLayoutParams);
        }
    }

    /**
     * Called from refreshUi once the views are filled; the three pack tabs share one handler that
     * tells them apart by view identity.
     */
    private void bindClicks() {
        binding.lowTab.setOnClickListener(this::onProductClick);
        binding.midTab.setOnClickListener(this::onProductClick);
        binding.highTab.setOnClickListener(this::onProductClick);

        binding.closeButton.setOnClickListener(this::onCloseClick);
        binding.consumeTab.setOnClickListener(this::onConfirmClick);

        binding.moreText.setOnClickListener(this::onBuyMoreCreditsClick);
        binding.goProText.setOnClickListener(this::onCreditsGoProClick);

        //将底部两个go pro分开，第二个对应第三类型弹窗的go pro
        binding.goProText2.setOnClickListener(this::onGoProClickThree);

        binding.helpText.setOnClickListener(this::onExplainClick);
    }

    /**
     * Stops early when billing is busy; otherwise it logs the pick for layouts one and three
     * (layout two logs none), stores the product id for logPurchaseSuccess and starts the matching
     * BillingManager purchase.
     */
    private void onProductClick(View view) {
        if (showBusyTipIfNeeded()) {
            return;
        }
        if (view == binding.lowTab) {
            if (type == TYPE_ONE) {
                //代币弹窗一
                EventTracker.track("代币弹窗一_选择3_99");
            } else if (type == TYPE_THREE) {
                //代币弹窗三
                EventTracker.track("代币弹窗三_选择3_99");
            }
            productId = "com.accordion.mockup.10credits";
            BillingManager.buyCredits10(activity);
        } else if (view == binding.midTab) {
            if (type == TYPE_ONE) {
                //代币弹窗一
                EventTracker.track("代币弹窗一_选择6_99");
            } else if (type == TYPE_THREE) {
                //代币弹窗三
                EventTracker.track("代币弹窗三_选择6_99");
            }
            productId = "com.accordion.mockup.25credits";
            BillingManager.buyCredits25(activity);
        } else if (view == binding.highTab) {
            if (type == TYPE_ONE) {
                //代币弹窗一
                EventTracker.track("代币弹窗一_选择9_99");
            } else if (type == TYPE_THREE) {
                //代币弹窗三
                EventTracker.track("代币弹窗三_选择9_99");
            }
            productId = "com.accordion.mockup.50credits";
            BillingManager.buyCredits50(activity);
        }
    }

    /**
     * Returns true after showing an AskDialog tip when BillingManager.checkAccess reports true;
     * both of its buttons only close the tip, so the user has to tap the pack again later.
     */
    private boolean showBusyTipIfNeeded() {
        if (BillingManager.checkAccess()) {
            AskDialog dialog = new AskDialog(getContext());
            dialog.setMessage(activity.getString(R.string.credit_purchase_check_tip));
            dialog.setListener(new AskDialog.AskDialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                }
            });
            dialog.setConfirmText(activity.getString(R.string.Get_it));
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Any type other than one or two is logged as the third layout.
     */
    private void onCloseClick(View view) {
        if (type == TYPE_ONE) {
            //代币弹窗一
            EventTracker.track("代币弹窗一_关闭");
        } else if (type == TYPE_TWO) {
            //代币弹窗二
            EventTracker.track("代币弹窗二_关闭");
        } else {
            //代币弹窗三
            EventTracker.track("代币弹窗三_关闭");
        }
        dismiss();
    }

    /**
     * Logs from previousType, not type, so the event records which layout switched to this one;
     * the listener handles the confirmation itself, and this dialog stays open.
     */
    private void onConfirmClick(View view) {
        if (previousType == TYPE_ONE) {
            EventTracker.track("代币弹窗一_弹窗二确定消耗");
        } else if (previousType == TYPE_THREE) {
            EventTracker.track("代币弹窗三_弹窗二确定消耗");
        } else if (previousType == TYPE_TWO) {
            EventTracker.track(String.format("代币弹窗二_确定消耗%s个币", binding.priceText.getText().toString()));
        }
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * Opens the credit purchase screen and closes this dialog, which also sends listener.dismiss.
     */
    private void onBuyMoreCreditsClick(View view) {
        EventTracker.track("代币弹窗二_买更多币");
        CreditsPurchaseActivity.start(getContext());
        dismiss();
    }

    private void onCreditsGoProClick(View view) {
        EventTracker.track("代币弹窗二_go_pro");
        VipActivity.start(getContext(), true, null);
        dismiss();
    }

    /**
     * Separate from onCreditsGoProClick so the third layout's go-pro button logs its own event.
     */
    private void onGoProClickThree(View view) {
        EventTracker.track("代币弹窗三_go_pro");
        VipActivity.start(getContext(), true, null);
        dismiss();
    }

    private void onExplainClick(View view) {
        int[] location = new int[2];
        binding.helpText.getLocationOnScreen(location);
        // Anchors the help popup at the horizontal center of the help text and at its top edge
        // measured below the status bar; a text at x=100, width 200, y=500 with a 60px status bar
        // gives (200, 440).
        CreditsHelpDialog dialog = new CreditsHelpDialog(getContext(), location[0] + binding.helpText.getWidth() / 2, location[1] - DensityUtils.getStatusBarHeight());
        if (type == TYPE_ONE) {
            EventTracker.track("代币弹窗一_说明弹窗");
        } else if (type == TYPE_TWO) {
            EventTracker.track("代币弹窗二_说明弹窗");
        } else {
            EventTracker.track("代币弹窗三_说明弹窗");
        }
        // The close of the help popup is logged with the layout type in effect at that moment.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (type == TYPE_ONE) {
                    EventTracker.track("代币弹窗一_说明弹窗_关闭");
                } else if (type == TYPE_TWO) {
                    EventTracker.track("代币弹窗二_说明弹窗_关闭");
                } else {
                    EventTracker.track("代币弹窗三_说明弹窗_关闭");
                }
            }
        });
        dialog.show();
    }

    /**
     * Images load first, then the title uses the singular wording only when exactly one image was
     * given and the logo wording only for the "logo" source.
     */
    private void refreshUi() {
        loadImages();
        if (images.size() == 1) {
            if ("logo".equals(source)) {
                binding.titleText.setText(R.string.unlock_this_logo);
            } else {
                binding.titleText.setText(R.string.unlock_this_template);
            }
        } else {
            if ("logo".equals(source)) {
                binding.titleText.setText(R.string.unlock_these_logo);
            } else {
                binding.titleText.setText(R.string.unlock_these_template);
            }
        }

        String text = getContext().getString(R.string.what_are_credits_and_how_it_works);
        SpannableString underlineText = new SpannableString(text);
        // The span covers the whole help text, so all of it is underlined.
        underlineText.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        binding.helpText.setText(underlineText);

        updateCreditsText();
        // Labels are fixed at 10, 25 and 50, matching the product ids that onProductClick sends
        // for the same tabs.
        binding.lowTypeText.setText(getContext().getString(R.string.s_credits, "10"));
        binding.midTypeText.setText(getContext().getString(R.string.s_credits, "25"));
        binding.highTypeText.setText(getContext().getString(R.string.s_credits, "50"));

        bindClicks();

        updateTypeViews();
    }

    /**
     * Colors the first place where the balance text appears in the formatted sentence; with
     * credits "12" in "You have 12 credits", indices 9 to 11 turn orange. setType calls it again
     * so the balance is current after a layout switch.
     */
    private void updateCreditsText() {
        String credits = CreditsManager.getInstance().getAccount().getCreditsText(false);
        String totalText = getContext().getString(R.string.you_have_d_credits, credits);
        SpannableString spannableString = new SpannableString(totalText);
        int start = totalText.indexOf(credits);
        int end = start + credits.length();
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#EC5D24")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.creditsCountText.setText(spannableString);
    }

    /**
     * Types one and three share the first layout, and three adds styleLayout3 to it; any other
     * value leaves the visibility as it was.
     */
    private void updateTypeViews() {
        if (type == TYPE_ONE) {
            binding.styleLayout.setVisibility(View.VISIBLE);
            binding.styleLayout2.setVisibility(View.GONE);
            binding.styleLayout3.setVisibility(View.GONE);
        } else if (type == TYPE_TWO) {
            binding.styleLayout.setVisibility(View.GONE);
            binding.styleLayout2.setVisibility(View.VISIBLE);
            binding.styleLayout3.setVisibility(View.GONE);
        } else if (type == TYPE_THREE) {
            binding.styleLayout.setVisibility(View.VISIBLE);
            binding.styleLayout2.setVisibility(View.GONE);
            binding.styleLayout3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty list shows nothing. One image is shown directly as a Bitmap or loaded from a
     * String, while several go into a horizontal auto-scrolling list. String and list loads are
     * skipped once the activity is cleared, finishing or destroyed, since Glide refuses to load
     * into a destroyed activity.
     */
    private void loadImages() {
        if (images == null || images.isEmpty()) {
            return;
        }
        if (images.size() == 1) {
            Object image = images.get(0);
            binding.showImage.setVisibility(View.VISIBLE);
            if (image instanceof Bitmap) {
                binding.showImage.setImageBitmap((Bitmap) image);
            } else if (image instanceof String) {
                String imageUrl = (String)image;
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()){
                    // Strings that UrlUtils accepts as URLs go to Glide, and other strings go to
                    // ImageLoader; both use the same placeholder and error image.
                    if (UrlUtils.isUrl(imageUrl)){
                        Glide.with(activity)
                                .load(imageUrl)
                                .placeholder(R.drawable.icon_mockup_thumbnail)
                                .error(R.drawable.icon_mockup_thumbnail)
                                .into(binding.showImage);
                    }else {
                        ImageLoader.load(activity, imageUrl)
                                .placeholder(R.drawable.icon_mockup_thumbnail)
                                .error(R.drawable.icon_mockup_thumbnail)
                                .into(binding.showImage);
                    }
                }
            }
        } else {
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()){
                binding.autoPollList.setVisibility(View.VISIBLE);
                AutoPollImageAdapter adapter = new AutoPollImageAdapter(activity);
                adapter.setData(images);
                binding.autoPollList.setAdapter(adapter);
                binding.autoPollList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                binding.autoPollList.setHasFixedSize(true);
                binding.autoPollList.startAutoPoll();
            }
        }
    }

    /**
     * Meant to be called by the owner once a purchase succeeds; it maps the last tapped product id
     * to a success event for layouts one and three.
     */
    public void logPurchaseSuccess() {
        switch (productId) {
            case "com.accordion.mockup.10credits":
                if (type == TYPE_ONE) {
                    EventTracker.track("代币弹窗一_成功购买3_99");
                }
                if (type == TYPE_THREE) {
                    EventTracker.track("代币弹窗三_成功购买3_99");
                }
                break;
            case "com.accordion.mockup.25credits":
                if (type == TYPE_ONE) {
                    EventTracker.track("代币弹窗一_成功购买6_99");
                }
                if (type == TYPE_THREE) {
                    EventTracker.track("代币弹窗三_成功购买3_99");
                }
                break;
            case "com.accordion.mockup.50credits":
                if (type == TYPE_ONE) {
                    EventTracker.track("代币弹窗一_成功购买9_99");
                }
                if (type == TYPE_THREE) {
                    EventTracker.track("代币弹窗三_成功购买3_99");
                }
                break;
        }
        if (type == TYPE_ONE) {
            EventTracker.track("代币弹窗一_%s进入_成功购买");
        }
    }

    /**
     * The config callback may arrive off the UI thread, or at once inside onCreate before the
     * dialog counts as showing, so the text updates are queued on the UI thread.
     */
    private void onConfigLoaded(CreditsConfig config) {
        // Kept in a field so the posted updatePrices reads it when it runs.
        creditsConfig = config;
        ThreadUtils.post(this::updatePrices);
    }

    /**
     * Returns early while the dialog is not showing, so a config that arrives after dismiss writes
     * nothing. Pack prices get a "$ " prefix, while the spend amount is a bare number, such as "5"
     * for fixedPrice 5.
     */
    private void updatePrices() {
        if (!isShowing()) {
            return;
        }
        if (creditsConfig != null) {
            binding.lowPriceText.setText("$ " + creditsConfig.lowPrice);
            binding.midPriceText.setText("$ " + creditsConfig.midPrice);
            binding.highPriceText.setText("$ " + creditsConfig.highPrice);
            if (fixedPrice == -1) {
                binding.priceText.setText("" + creditsConfig.getDataByType(source).price);
            } else {
                binding.priceText.setText("" + fixedPrice);
            }
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces any earlier list with a new one-item list, so repeated calls keep only the last
     * image.
     */
    public void addImage(Object image) {
        images = new ArrayList<>();
        images.add(image);
    }

    /**
     * The list is stored by reference.
     */
    public void setImages(List<Object> images) {
        this.images = images;
    }

    /**
     * Reaches the binding through updateTypeViews, so it must only run after onCreate. Only the
     * switch to layout two logs a trigger event here.
     */
    public void setType(int type) {
        previousType = this.type;
        this.type = type;
        if (type == TYPE_TWO) {
            //代币弹窗二
            EventTracker.track("代币弹窗二_触发_" + getSourceType());
        }
        updateTypeViews();
        updateCreditsText();
    }

    /**
     * The "logo" source always gives "logo"; other sources give "mockup" for one image and "both"
     * for more.
     */
    private String getSourceType(){
        if (images.size() == 1){
            if ("logo".equals(source)){
                return "logo";
            }
            return "mockup";
        }else {
            if ("logo".equals(source)){
                return "logo";
            }
            return "both";
        }
    }

    @Override
    public void dismiss() {
        // Clearing the activity makes any later loadImages skip its loads; listener.dismiss fires
        // on every close, including the ones from the go-pro and buy-more buttons.
        activity = null;
        if (listener != null){
            listener.dismiss();
        }
        // binding is still null if the dialog is dismissed before onCreate ran.
        if (binding != null && binding.autoPollList.getVisibility() == View.VISIBLE){
            binding.autoPollList.stopAutoPoll();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The trigger event is logged before inflation, while the getSourceType call already needs
        // the images.
        if (type == TYPE_ONE) {
            //代币弹窗一
            EventTracker.track("代币弹窗一_触发_" + getSourceType());
        } else if (type == TYPE_TWO) {
            //代币弹窗二
            EventTracker.track("代币弹窗二_触发_" + getSourceType());
        } else {
            //代币弹窗三
            EventTracker.track("代币弹窗三_触发_" + getSourceType());
        }
        binding = DialogPurchaseCreditsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        refreshUi();

        // The config is requested last so that a callback arriving at once finds the binding and
        // views ready.
        ConfigManager.getInstance().getCreditsConfig(this::onConfigLoaded);
    }

    @Override
    public void show() {
        super.show();
        // Restarts the scrolling that dismiss stopped when the same dialog is shown again.
        if (binding != null && binding.autoPollList.getVisibility() == View.VISIBLE) {
            binding.autoPollList.startAutoPoll();
        }
    }

    /**
     * onConfirm comes from the consume tab; dismiss comes from every close of the dialog.
     */
    public interface ConfirmListener {
        void onConfirm();
        void dismiss();
    }

}
