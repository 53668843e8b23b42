/*
 * Gives typed, non-null access to the views of the dialog_vip_brush layout. Both inflate overloads
 * build the view tree and pass its root to bind, which looks up each required child by id, throws
 * naming the first one absent, and otherwise builds the binding through the private constructor;
 * callers holding an inflated root may call bind directly. The root LinearLayout is exposed twice,
 * through getRoot and as contentLayout.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;
import com.makeramen.roundedimageview.RoundedImageView;

import prilaren.com.pack.view.AutoPollRecyclerView;

public final class DialogVipBrushBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RoundedImageView showImage;

  @NonNull
  public final AutoPollRecyclerView autoPollList;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView upgradeText;

  @NonNull
  public final RelativeLayout upgradeClickArea;

  /**
   * Parameters follow the lookup order in bind rather than the field order, and several share a
   * type, so reordering them would still compile but put the wrong view in a field.
   */
  private DialogVipBrushBinding(@NonNull LinearLayout rootView,
      @NonNull RoundedImageView showImage, @NonNull LinearLayout contentLayout,
      @NonNull AutoPollRecyclerView autoPollList, @NonNull TextView cancelText,
      @NonNull TextView titleText, @NonNull TextView upgradeText,
      @NonNull RelativeLayout upgradeClickArea) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.showImage = showImage;
    this.autoPollList = autoPollList;
    this.cancelText = cancelText;
    this.titleText = titleText;
    this.upgradeText = upgradeText;
    this.upgradeClickArea = upgradeClickArea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVipBrushBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVipBrushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here because an attaching inflate returns the parent, not the layout
    // root that bind needs; parent still lets the inflater give the root matching layout
    // parameters.
    View root = inflater.inflate(R.layout.dialog_vip_brush, parent, false);
    if (attachToParent) {
      // Attaching by hand means attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVipBrushBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be named in the error.
    int id;
    missingId: {
      // If ivShow and rvAutoPoll are found but tvCancel is not, the break leaves id set to
      // tvCancel and that is the name reported.
      id = R.id.ivShow;
      RoundedImageView showImage = rootView.findViewById(id);
      if (showImage == null) {
        break missingId;
      }

      // contentLayout is the root cast, not a looked-up child, so a root that is not a
      // LinearLayout fails here with ClassCastException.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.rvAutoPoll;
      AutoPollRecyclerView autoPollList = rootView.findViewById(id);
      if (autoPollList == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView cancelText = rootView.findViewById(id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tvUpgrade;
      TextView upgradeText = rootView.findViewById(id);
      if (upgradeText == null) {
        break missingId;
      }

      id = R.id.tvUpgradeOnClick;
      RelativeLayout upgradeClickArea = rootView.findViewById(id);
      if (upgradeClickArea == null) {
        break missingId;
      }

      return new DialogVipBrushBinding((LinearLayout) rootView, showImage, contentLayout,
          autoPollList, cancelText, titleText, upgradeText, upgradeClickArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
