/*
 * Binds the dialog_design_preview layout, a LinearLayout root holding a watermark image, back,
 * container and save layouts, a loading indicator and a TextureView. inflate forwards to bind,
 * which checks six ids in a fixed order and takes contentLayout to be the root itself. As a
 * result, contentLayout and getRoot return the same LinearLayout. If any id is missing, bind stops
 * with a NullPointerException that names that id.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class DialogDesignPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView watermarkImage;

  @NonNull
  public final LinearLayout backLayout;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final LinearLayout saveLayout;

  @NonNull
  public final AVLoadingIndicatorView loadingView;

  /**
   * Refers to the same object as rootView, not to a child found by id.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextureView textureView;

  private DialogDesignPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView watermarkImage, @NonNull LinearLayout backLayout,
      @NonNull LinearLayout containerLayout, @NonNull LinearLayout saveLayout,
      @NonNull AVLoadingIndicatorView loadingView, @NonNull LinearLayout contentLayout,
      @NonNull TextureView textureView) {
    this.rootView = rootView;
    this.watermarkImage = watermarkImage;
    this.backLayout = backLayout;
    this.containerLayout = containerLayout;
    this.saveLayout = saveLayout;
    this.loadingView = loadingView;
    this.contentLayout = contentLayout;
    this.textureView = textureView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDesignPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDesignPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params that match parent's
    // type. When attachToParent is true, the next lines add the view, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_design_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDesignPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order of the checks decides which id the error reports: if both ll_save and textureView
    // are absent, the message names ll_save.
    missingId: {
      id = R.id.ivWatermark;
      ImageView watermarkImage = rootView.findViewById(id);
      if (watermarkImage == null) {
        break missingId;
      }

      id = R.id.ll_back;
      LinearLayout backLayout = rootView.findViewById(id);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout containerLayout = rootView.findViewById(id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.ll_save;
      LinearLayout saveLayout = rootView.findViewById(id);
      if (saveLayout == null) {
        break missingId;
      }

      id = R.id.loadingView;
      // findViewById is generic, so a view with this id of another class fails with
      // ClassCastException at this assignment rather than returning null.
      AVLoadingIndicatorView loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      // At this point id still holds the loadingView id, but nothing between here and the next
      // assignment can break, so that stale value is never reported.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.textureView;
      TextureView textureView = rootView.findViewById(id);
      if (textureView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new DialogDesignPreviewBinding((LinearLayout) rootView, watermarkImage, backLayout,
          containerLayout, saveLayout, loadingView, contentLayout, textureView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
