/*
 * Holds typed references to the five child views of one listitem_logo view tree, so callers reach
 * them without their own findViewById lookups. inflate builds the tree and passes it to bind; bind
 * can also wrap a tree that was inflated elsewhere. bind looks the children up in a fixed order
 * and throws on the first one that is absent, so any instance it returns has all five fields
 * filled. The fields are final and set once by the private constructor.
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
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.RoundImageView;

public final class ListitemLogoBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as the RelativeLayout that the layout's root
   * must be.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoundImageView image;

  @NonNull
  public final ImageView vip;

  @NonNull
  public final TextView idLabel;

  @NonNull
  public final TextView newLabel;

  @NonNull
  public final TextView unlockTime;

  private ListitemLogoBinding(@NonNull RelativeLayout rootView, @NonNull RoundImageView image,
      @NonNull ImageView vip, @NonNull TextView idLabel, @NonNull TextView newLabel,
      @NonNull TextView unlockTime) {
    this.rootView = rootView;
    this.image = image;
    this.vip = vip;
    this.idLabel = idLabel;
    this.newLabel = newLabel;
    this.unlockTime = unlockTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout params from parent
    // without adding the view. The add happens on the next line, and only on request. When
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.listitem_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemLogoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ivImage;
      RoundImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.ivVip;
      ImageView vip = rootView.findViewById(id);
      if (vip == null) {
        break missingId;
      }

      id = R.id.tvId;
      TextView idLabel = rootView.findViewById(id);
      if (idLabel == null) {
        break missingId;
      }

      id = R.id.tvNew;
      TextView newLabel = rootView.findViewById(id);
      if (newLabel == null) {
        break missingId;
      }

      id = R.id.tvUnlockTime;
      TextView unlockTime = rootView.findViewById(id);
      if (unlockTime == null) {
        break missingId;
      }

      // The root itself is cast to RelativeLayout, so a layout whose root is another type throws
      // ClassCastException here even though all five children were found.
      return new ListitemLogoBinding((RelativeLayout) rootView, image, vip, idLabel, newLabel,
          unlockTime);
    }
    // Example: ivImage and ivVip are found but tvId is not. id then still holds R.id.tvId, and the
    // message ends with the resource name for id/tvId.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
