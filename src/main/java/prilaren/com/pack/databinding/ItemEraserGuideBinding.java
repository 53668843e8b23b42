/*
 * Binds the item_eraser_guide layout. inflate builds the tree and passes its root to bind, which
 * looks up the placeholder image, tips text and video view by id. bind returns them as final
 * fields of one object, or throws naming the first id it cannot find. Only the three-argument
 * inflate is offered, so callers always choose a parent and whether to attach.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.MutedVideoView;

public final class ItemEraserGuideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivPlaceholder;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final MutedVideoView videoPlayer;

  private ItemEraserGuideBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivPlaceholder,
      @NonNull TextView tvTips, @NonNull MutedVideoView videoPlayer) {
    this.rootView = rootView;
    this.ivPlaceholder = ivPlaceholder;
    this.tvTips = tvTips;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEraserGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done below so bind gets the
    // LinearLayout root and not parent.
    View root = inflater.inflate(R.layout.item_eraser_guide, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run ivPlaceholder, tvTips, then videoPlayer. If the first two exist and videoPlayer
   * does not, id is R.id.videoPlayer when the block exits and the message ends in id/videoPlayer.
   */
  @NonNull
  public static ItemEraserGuideBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so the error below can name the missing one.
    int id;
    missingId: {
      id = R.id.ivPlaceholder;
      ImageView ivPlaceholder = rootView.findViewById(id);
      if (ivPlaceholder == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = rootView.findViewById(id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.videoPlayer;
      MutedVideoView videoPlayer = rootView.findViewById(id);
      if (videoPlayer == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemEraserGuideBinding((LinearLayout) rootView, ivPlaceholder, tvTips,
          videoPlayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
