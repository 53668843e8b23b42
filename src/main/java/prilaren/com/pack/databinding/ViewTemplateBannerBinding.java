/*
 * Holds typed references to the views of the view_template_banner layout under a FrameLayout root.
 * inflate builds the tree and passes it to bind, which looks up the banner area, arrow, banner
 * image and go button. rootFrame is the root itself, cast rather than looked up.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.RoundImageView;

/**
 * This class holds a reference to the views in view_template_banner.xml and provides direct access
 * to them.
 */
public final class ViewTemplateBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final RelativeLayout bannerArea;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final RoundImageView ivBanner;

  /**
   * The same object as root; it differs only in being a public field instead of being reached
   * through getRoot.
   */
  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final TextView tvBtnGo;

  private ViewTemplateBannerBinding(@NonNull FrameLayout root,
      @NonNull RelativeLayout bannerArea, @NonNull ImageView ivArrow,
      @NonNull RoundImageView ivBanner, @NonNull FrameLayout rootFrame,
      @NonNull TextView tvBtnGo) {
    this.root = root;
    this.bannerArea = bannerArea;
    this.ivArrow = ivArrow;
    this.ivBanner = ivBanner;
    this.rootFrame = rootFrame;
    this.tvBtnGo = tvBtnGo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ViewTemplateBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the new root and use parent only for layout params; with
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.view_template_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTemplateBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step sets id before its lookup, so the first absent view stops the search and is the
      // one named in the error.
      id = R.id.banner_area;
      RelativeLayout bannerArea = rootView.findViewById(id);
      if (bannerArea == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = rootView.findViewById(id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_banner;
      // Cast to RoundImageView on assignment, so a plain view under this id throws
      // ClassCastException instead of breaking.
      RoundImageView ivBanner = rootView.findViewById(id);
      if (ivBanner == null) {
        break missingId;
      }

      // Needs no lookup, so it can never be the missing view; a root that is not a FrameLayout
      // throws ClassCastException here, after the three lookups above.
      FrameLayout rootFrame = (FrameLayout) rootView;

      id = R.id.tv_btn_go;
      TextView tvBtnGo = rootView.findViewById(id);
      if (tvBtnGo == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; root and rootFrame receive the same object.
      return new ViewTemplateBannerBinding((FrameLayout) rootView, bannerArea, ivArrow, ivBanner,
          rootFrame, tvBtnGo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException names the full resource of the first absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
