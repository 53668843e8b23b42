/*
 * Binds the layout_custom_preview layout. A back button image, an export button LinearLayout, a
 * RecyclerView and a tips text become final fields next to the RelativeLayout root. inflate builds
 * the tree and passes the root to bind, which looks up the four ids in order. bind either
 * constructs the binding or throws naming the first missing one. The RecyclerView is only stored;
 * no adapter or layout manager is set here.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

public final class LayoutCustomPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnCustomBack;

  @NonNull
  public final LinearLayout btnExportTemplate;

  @NonNull
  public final RecyclerView rvCustomPreview;

  @NonNull
  public final TextView tvCustomTips;

  private LayoutCustomPreviewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView btnCustomBack, @NonNull LinearLayout btnExportTemplate,
      @NonNull RecyclerView rvCustomPreview, @NonNull TextView tvCustomTips) {
    this.rootView = rootView;
    this.btnCustomBack = btnCustomBack;
    this.btnExportTemplate = btnExportTemplate;
    this.rvCustomPreview = rvCustomPreview;
    this.tvCustomTips = tvCustomTips;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only; the addView below keeps the RelativeLayout root as
    // bind's input.
    View root = inflater.inflate(R.layout.layout_custom_preview, parent, false);
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is btnCustomBack, btnExportTemplate, rvCustomPreview, tvCustomTips. For example,
   * if only rvCustomPreview is absent, id ends as R.id.rvCustomPreview and the message names it.
   */
  @NonNull
  public static LayoutCustomPreviewBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so the error below can name the missing one.
    int id;
    missingId: {
      id = R.id.btnCustomBack;
      ImageView btnCustomBack = rootView.findViewById(id);
      if (btnCustomBack == null) {
        break missingId;
      }

      id = R.id.btnExportTemplate;
      LinearLayout btnExportTemplate = rootView.findViewById(id);
      if (btnExportTemplate == null) {
        break missingId;
      }

      id = R.id.rvCustomPreview;
      RecyclerView rvCustomPreview = rootView.findViewById(id);
      if (rvCustomPreview == null) {
        break missingId;
      }

      id = R.id.tvCustomTips;
      TextView tvCustomTips = rootView.findViewById(id);
      if (tvCustomTips == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout.
      return new LayoutCustomPreviewBinding((RelativeLayout) rootView, btnCustomBack,
          btnExportTemplate, rvCustomPreview, tvCustomTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
