/*
 * Binds the dialog_credits_free layout, whose ConstraintLayout root holds a RelativeLayout
 * container, two images and two text views. Both inflate overloads go through bind, which looks up
 * each of the five views by id under the root. It builds the binding only when every view is
 * found. Callers then use the fields directly rather than calling findViewById again.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

public final class DialogCreditsFreeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final ImageView animImage;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final TextView sureText;

  @NonNull
  public final TextView tipText;

  private DialogCreditsFreeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout containerLayout, @NonNull ImageView animImage,
      @NonNull ImageView bannerImage, @NonNull TextView sureText, @NonNull TextView tipText) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.animImage = animImage;
    this.bannerImage = bannerImage;
    this.sureText = sureText;
    this.tipText = tipText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreditsFreeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreditsFreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params that match parent's
    // type. The attach step follows separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_credits_free, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreditsFreeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The lookups run in a fixed order, and id always holds the one being checked, so the error
      // names the earliest missing view. For example, if both ivAnim and tvTip are absent, the
      // message names ivAnim.
      id = R.id.containerView;
      RelativeLayout containerLayout = rootView.findViewById(id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.ivAnim;
      ImageView animImage = rootView.findViewById(id);
      if (animImage == null) {
        break missingId;
      }

      id = R.id.ivBanner;
      ImageView bannerImage = rootView.findViewById(id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.tvSure;
      TextView sureText = rootView.findViewById(id);
      if (sureText == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tipText = rootView.findViewById(id);
      if (tipText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new DialogCreditsFreeBinding((ConstraintLayout) rootView, containerLayout, animImage,
          bannerImage, sureText, tipText);
    }
    // getResourceName turns the numeric id into its package:type/entry name, which makes the
    // message readable. It throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
