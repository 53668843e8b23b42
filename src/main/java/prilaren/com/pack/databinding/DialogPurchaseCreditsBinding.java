/*
 * Gives typed access to the views of the dialog_purchase_credits layout through public final
 * fields. These are a close button, low, mid and high groups of background, tab, price and type
 * views, a rounded preview image, three style rows, an auto-polling list and several text views.
 * bind looks up every child by id in one fixed sequence and constructs the binding only after all
 * of them resolve. The inflate overloads build the view tree and hand its root to bind, and
 * getRoot returns the same root LinearLayout that containerLayout holds.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;
import com.makeramen.roundedimageview.RoundedImageView;

import prilaren.com.pack.view.AutoPollRecyclerView;

/**
 * Represents a binding for dialog_purchase_credits.xml.
 */
public final class DialogPurchaseCreditsBinding implements ViewBinding {

    /**
     * Private and reachable only through getRoot; bind stores the same object in containerLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final ImageView highBackground;

    @NonNull
    public final ImageView lowBackground;

    @NonNull
    public final ImageView midBackground;

    /**
     * Not a separate child: bind assigns the root view itself here, so any change made through
     * this field also changes what getRoot returns.
     */
    @NonNull
    public final LinearLayout containerLayout;

    /**
     * Typed as the project's AutoPollRecyclerView, so the view under rvAutoPoll must be that class
     * or a subclass, or bind throws ClassCastException at the assignment.
     */
    @NonNull
    public final AutoPollRecyclerView autoPollList;

    @NonNull
    public final FrameLayout consumeTab;

    @NonNull
    public final ConstraintLayout highTab;

    @NonNull
    public final ConstraintLayout lowTab;

    @NonNull
    public final ConstraintLayout midTab;

    @NonNull
    public final TextView creditsCountText;

    @NonNull
    public final TextView goProText;

    @NonNull
    public final TextView goProText2;

    @NonNull
    public final TextView helpText;

    @NonNull
    public final TextView highPriceText;

    @NonNull
    public final TextView highTypeText;

    @NonNull
    public final TextView lowPriceText;

    @NonNull
    public final TextView lowTypeText;

    @NonNull
    public final TextView midPriceText;

    @NonNull
    public final TextView midTypeText;

    @NonNull
    public final TextView moreText;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final TextView titleText;

    /**
     * Comes from the roundedimageview library, so the layout must declare that class (or a
     * subclass) under ivShow for bind to succeed.
     */
    @NonNull
    public final RoundedImageView showImage;

    @NonNull
    public final LinearLayout styleLayout;

    @NonNull
    public final LinearLayout styleLayout2;

    @NonNull
    public final LinearLayout styleLayout3;

    /**
     * Arguments are positional and many share a type, so this order must match the call in bind
     * exactly. Swapping two TextView arguments would still compile and would leave each reference
     * in the wrong field. The field order above differs from this parameter order, so the
     * constructor signature, not the declarations, is the guide.
     */
    private DialogPurchaseCreditsBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView closeButton, @NonNull ImageView highBackground,
            @NonNull ImageView lowBackground, @NonNull ImageView midBackground,
            @NonNull RoundedImageView showImage,
            @NonNull LinearLayout styleLayout, @NonNull LinearLayout styleLayout2, @NonNull LinearLayout styleLayout3, @NonNull LinearLayout containerLayout,
            @NonNull AutoPollRecyclerView autoPollList,
            @NonNull FrameLayout consumeTab, @NonNull ConstraintLayout highTab,
            @NonNull ConstraintLayout lowTab, @NonNull ConstraintLayout midTab,
            @NonNull TextView creditsCountText, @NonNull TextView goProText,
            @NonNull TextView goProText2,
            @NonNull TextView helpText, @NonNull TextView highPriceText,
            @NonNull TextView highTypeText, @NonNull TextView lowPriceText,
            @NonNull TextView lowTypeText, @NonNull TextView midPriceText,
            @NonNull TextView midTypeText, @NonNull TextView moreText, @NonNull TextView priceText,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.highBackground = highBackground;
        this.lowBackground = lowBackground;
        this.midBackground = midBackground;
        this.showImage = showImage;
        this.styleLayout = styleLayout;
        this.styleLayout2 = styleLayout2;
        this.styleLayout3 = styleLayout3;
        this.containerLayout = containerLayout;
        this.autoPollList = autoPollList;
        this.consumeTab = consumeTab;
        this.highTab = highTab;
        this.lowTab = lowTab;
        this.midTab = midTab;
        this.creditsCountText = creditsCountText;
        this.goProText = goProText;
        this.goProText2 = goProText2;
        this.helpText = helpText;
        this.highPriceText = highPriceText;
        this.highTypeText = highTypeText;
        this.lowPriceText = lowPriceText;
        this.lowTypeText = lowTypeText;
        this.midPriceText = midPriceText;
        this.midTypeText = midTypeText;
        this.moreText = moreText;
        this.priceText = priceText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPurchaseCreditsBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order below and stop at the first one that returns null. When several
        // views are absent, only the earliest in this sequence is reported. id always carries the
        // id of the lookup just attempted.
        missingId: {
            id = R.id.ivClose;
            ImageView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.ivHighBg;
            ImageView highBackground = rootView.findViewById(id);
            if (highBackground == null) {
                break missingId;
            }

            id = R.id.ivLowBg;
            ImageView lowBackground = rootView.findViewById(id);
            if (lowBackground == null) {
                break missingId;
            }

            id = R.id.ivMidBg;
            ImageView midBackground = rootView.findViewById(id);
            if (midBackground == null) {
                break missingId;
            }

            id = R.id.ivShow;
            // The generic findViewById infers RoundedImageView from the assignment. A view of
            // another class under this id therefore throws ClassCastException here instead of
            // yielding null and reaching the missing-view path.
            RoundedImageView showImage = rootView.findViewById(id);
            if (showImage == null) {
                break missingId;
            }

            id = R.id.llStyle;
            LinearLayout styleLayout = rootView.findViewById(id);
            if (styleLayout == null) {
                break missingId;
            }

            id = R.id.llStyle2;
            LinearLayout styleLayout2 = rootView.findViewById(id);
            if (styleLayout2 == null) {
                break missingId;
            }

            id = R.id.llStyle3;
            LinearLayout styleLayout3 = rootView.findViewById(id);
            if (styleLayout3 == null) {
                break missingId;
            }

            // There is no lookup or null check at this step: the root is taken as the container,
            // and id keeps the value from llStyle3. A root that is not a LinearLayout throws
            // ClassCastException here, before any later lookup runs.
            LinearLayout containerLayout = (LinearLayout) rootView;

            id = R.id.rvAutoPoll;
            AutoPollRecyclerView autoPollList = rootView.findViewById(id);
            if (autoPollList == null) {
                break missingId;
            }

            id = R.id.tabConsume;
            FrameLayout consumeTab = rootView.findViewById(id);
            if (consumeTab == null) {
                break missingId;
            }

            id = R.id.tabHigh;
            ConstraintLayout highTab = rootView.findViewById(id);
            if (highTab == null) {
                break missingId;
            }

            id = R.id.tabLow;
            ConstraintLayout lowTab = rootView.findViewById(id);
            if (lowTab == null) {
                break missingId;
            }

            id = R.id.tabMid;
            ConstraintLayout midTab = rootView.findViewById(id);
            if (midTab == null) {
                break missingId;
            }

            id = R.id.tvCreditsCount;
            TextView creditsCountText = rootView.findViewById(id);
            if (creditsCountText == null) {
                break missingId;
            }

            id = R.id.tvGoPro;
            TextView goProText = rootView.findViewById(id);
            if (goProText == null) {
                break missingId;
            }

            id = R.id.tvGoPro2;
            TextView goProText2 = rootView.findViewById(id);
            if (goProText2 == null) {
                break missingId;
            }

            id = R.id.tvHelp;
            TextView helpText = rootView.findViewById(id);
            if (helpText == null) {
                break missingId;
            }

            id = R.id.tvHighPrice;
            TextView highPriceText = rootView.findViewById(id);
            if (highPriceText == null) {
                break missingId;
            }

            id = R.id.tvHighType;
            TextView highTypeText = rootView.findViewById(id);
            if (highTypeText == null) {
                break missingId;
            }

            id = R.id.tvLowPrice;
            TextView lowPriceText = rootView.findViewById(id);
            if (lowPriceText == null) {
                break missingId;
            }

            id = R.id.tvLowType;
            TextView lowTypeText = rootView.findViewById(id);
            if (lowTypeText == null) {
                break missingId;
            }

            id = R.id.tvMidPrice;
            TextView midPriceText = rootView.findViewById(id);
            if (midPriceText == null) {
                break missingId;
            }

            id = R.id.tvMidType;
            TextView midTypeText = rootView.findViewById(id);
            if (midTypeText == null) {
                break missingId;
            }

            id = R.id.tvMore;
            TextView moreText = rootView.findViewById(id);
            if (moreText == null) {
                break missingId;
            }

            id = R.id.tvPrice;
            TextView priceText = rootView.findViewById(id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            // The argument list mirrors the constructor's parameter order. rootView is passed both
            // as the root and, through containerLayout, as the container.
            return new DialogPurchaseCreditsBinding((LinearLayout) rootView, closeButton,
                    highBackground, lowBackground, midBackground,
                    showImage, styleLayout,
                    styleLayout2, styleLayout3,
                    containerLayout, autoPollList, consumeTab, highTab, lowTab, midTab,
                    creditsCountText,
                    goProText, goProText2, helpText,
                    highPriceText, highTypeText, lowPriceText, lowTypeText, midPriceText,
                    midTypeText,
                    moreText, priceText, titleText);
        }
        // getResourceName turns the numeric id into its package:type/entry form for the message.
        // It throws Resources.NotFoundException if the id has no resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DialogPurchaseCreditsBinding inflate(@NonNull LayoutInflater inflater) {
        // This overload has no parent, so the root gets no layout params from a parent and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPurchaseCreditsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching the root. parent, when given, only
        // supplies layout params, and attachment happens in the next step.
        View root = inflater.inflate(R.layout.dialog_purchase_credits, parent, false);
        if (attachToParent) {
            // This is reached only when attachToParent is true, so parent must be non-null in that
            // case.
            parent.addView(root);
        }
        return bind(root);
    }

}
