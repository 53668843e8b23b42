/*
 * Holds typed references to the image, id label and background view of one listitem_logo_preivew
 * view tree. inflate builds the tree and delegates to bind. bind checks the three children in
 * order and fails on the first missing one, so a returned instance always has every field set. The
 * "preivew" spelling must match the layout resource exactly.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class ListitemLogoPreivewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoundedImageView image;

  @NonNull
  public final TextView idLabel;

  @NonNull
  public final View background;

  private ListitemLogoPreivewBinding(@NonNull RelativeLayout rootView,
      @NonNull RoundedImageView image, @NonNull TextView idLabel, @NonNull View background) {
    this.rootView = rootView;
    this.image = image;
    this.idLabel = idLabel;
    this.background = background;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemLogoPreivewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent without attaching. If attachToParent is true with a null
    // parent, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.listitem_logo_preivew, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemLogoPreivewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // ivImage is also used in listitem_logo, but lookups only search rootView and its
      // descendants, so the shared id does not clash. Here the view must be a RoundedImageView, or
      // the assignment throws ClassCastException.
      id = R.id.ivImage;
      RoundedImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.tvId;
      TextView idLabel = rootView.findViewById(id);
      if (idLabel == null) {
        break missingId;
      }

      id = R.id.viewBg;
      // Typed as plain View, so any widget with the viewBg id passes this check.
      View background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws.
      return new ListitemLogoPreivewBinding((RelativeLayout) rootView, image, idLabel, background);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
