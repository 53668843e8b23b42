/*
 * Binds the item_guide_info layout, exposing its placeholder image, tab container, two text views
 * and video view as final typed fields. inflate builds the tree and hands the root to bind. bind
 * looks up the five ids in order and either constructs the binding or throws naming the first one
 * absent. The video field here is a MutableVideoView, so its type differs from the MutedVideoView
 * fields of the eraser and splash guide bindings.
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

import prilaren.com.pack.view.videoview.MutableVideoView;

public final class ItemGuideInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivPlaceholder;

  @NonNull
  public final LinearLayout tabContent;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final MutableVideoView videoPlayer;

  private ItemGuideInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivPlaceholder,
      @NonNull LinearLayout tabContent, @NonNull TextView tvTips, @NonNull TextView tvTitle,
      @NonNull MutableVideoView videoPlayer) {
    this.rootView = rootView;
    this.ivPlaceholder = ivPlaceholder;
    this.tabContent = tabContent;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGuideInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; the addView below keeps the layout root as the view
    // passed to bind.
    View root = inflater.inflate(R.layout.item_guide_info, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order is ivPlaceholder, tabContent, tvTips, tvTitle, videoPlayer. For example, with tabContent
   * absent the block exits after the second lookup, and the message names tabContent even if later
   * views are also absent.
   */
  @NonNull
  public static ItemGuideInfoBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so the error below can name the missing one.
    int id;
    missingId: {
      id = R.id.ivPlaceholder;
      ImageView ivPlaceholder = rootView.findViewById(id);
      if (ivPlaceholder == null) {
        break missingId;
      }

      id = R.id.tabContent;
      LinearLayout tabContent = rootView.findViewById(id);
      if (tabContent == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = rootView.findViewById(id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.videoPlayer;
      MutableVideoView videoPlayer = rootView.findViewById(id);
      if (videoPlayer == null) {
        break missingId;
      }

      // All five views were found, but the root still has to be a LinearLayout for the cast.
      return new ItemGuideInfoBinding((LinearLayout) rootView, ivPlaceholder, tabContent, tvTips,
          tvTitle, videoPlayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
