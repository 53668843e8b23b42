/*
 * Binds the dialog_download_share_project layout, a LinearLayout root holding a cancel CardView, a
 * ShareProjectProgressBar and a preview image inside a RelativeLayout. Both inflate overloads lead
 * to bind, which resolves four children by id in order and uses the root itself as contentLayout.
 * The binding exposes these views as final fields and returns the root from getRoot, which is the
 * same object as contentLayout.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.ShareProjectProgressBar;

public final class DialogDownloadShareProjectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cancelCard;

  /**
   * Typed as the project's own progress bar view. A view under download_progress_bar of another
   * class makes bind fail with ClassCastException, because findViewById's generic result is cast
   * at the assignment.
   */
  @NonNull
  public final ShareProjectProgressBar downloadProgressBar;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final RelativeLayout previewLayout;

  @NonNull
  public final LinearLayout contentLayout;

  private DialogDownloadShareProjectBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cancelCard, @NonNull ShareProjectProgressBar downloadProgressBar,
      @NonNull ImageView previewImage, @NonNull RelativeLayout previewLayout,
      @NonNull LinearLayout contentLayout) {
    this.rootView = rootView;
    this.cancelCard = cancelCard;
    this.downloadProgressBar = downloadProgressBar;
    this.previewImage = previewImage;
    this.previewLayout = previewLayout;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDownloadShareProjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadShareProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater give the root layout params for
    // parent's type. The explicit addView that follows requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_download_share_project, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadShareProjectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The checks run from cv_cancel to rl_preview, so if several views are missing, the earliest
      // one in this order is reported.
      id = R.id.cv_cancel;
      CardView cancelCard = rootView.findViewById(id);
      if (cancelCard == null) {
        break missingId;
      }

      id = R.id.download_progress_bar;
      ShareProjectProgressBar downloadProgressBar = rootView.findViewById(id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      ImageView previewImage = rootView.findViewById(id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.rl_preview;
      RelativeLayout previewLayout = rootView.findViewById(id);
      if (previewLayout == null) {
        break missingId;
      }

      // No lookup or null check here: the root passed in is reused, and the cast throws
      // ClassCastException if it is not a LinearLayout.
      LinearLayout contentLayout = (LinearLayout) rootView;

      return new DialogDownloadShareProjectBinding((LinearLayout) rootView, cancelCard,
          downloadProgressBar, previewImage, previewLayout, contentLayout);
    }
    // id still names the lookup that broke out, and getResourceName turns it into a readable
    // package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
