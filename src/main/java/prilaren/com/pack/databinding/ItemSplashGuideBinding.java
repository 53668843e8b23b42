/*
 * Binds the item_splash_guide layout. A next button typed as TextView, a tips RelativeLayout, two
 * tip texts and a video view become final fields of one object. inflate builds the tree and gives
 * its root to bind, which looks up the five ids in a fixed order. bind returns the binding, or
 * throws naming the first id that is absent.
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

import prilaren.com.pack.view.MutedVideoView;

public final class ItemSplashGuideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final RelativeLayout rlTips;

  @NonNull
  public final TextView tvTips1;

  @NonNull
  public final TextView tvTips2;

  @NonNull
  public final MutedVideoView videoPlayer;

  private ItemSplashGuideBinding(@NonNull LinearLayout rootView, @NonNull TextView btnNext,
      @NonNull RelativeLayout rlTips, @NonNull TextView tvTips1, @NonNull TextView tvTips2,
      @NonNull MutedVideoView videoPlayer) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.rlTips = rlTips;
    this.tvTips1 = tvTips1;
    this.tvTips2 = tvTips2;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSplashGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the manual addView keeps the LinearLayout root as what
    // bind receives.
    View root = inflater.inflate(R.layout.item_splash_guide, parent, false);
    // A non-null parent is required when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order is btnNext, rl_tips, tvTips1, tvTips2, videoPlayer. The ids mix styles, with rl_tips
   * backing the field rlTips, so an XML id rename has to match the R.id name used here, not the
   * field name.
   */
  @NonNull
  public static ItemSplashGuideBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so the error below can name the missing one.
    int id;
    missingId: {
      id = R.id.btnNext;
      TextView btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.rl_tips;
      RelativeLayout rlTips = rootView.findViewById(id);
      if (rlTips == null) {
        break missingId;
      }

      id = R.id.tvTips1;
      TextView tvTips1 = rootView.findViewById(id);
      if (tvTips1 == null) {
        break missingId;
      }

      id = R.id.tvTips2;
      TextView tvTips2 = rootView.findViewById(id);
      if (tvTips2 == null) {
        break missingId;
      }

      id = R.id.videoPlayer;
      MutedVideoView videoPlayer = rootView.findViewById(id);
      if (videoPlayer == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new ItemSplashGuideBinding((LinearLayout) rootView, btnNext, rlTips, tvTips1, tvTips2,
          videoPlayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
