/*
 * Holds typed references to the views of the view_cutout_image layout. Only bind is offered, so
 * callers must create the view tree themselves and then hand its root here; bind looks up three
 * children and stores them with the root.
 */
package prilaren.com.pack.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.cutout.CutoutShowView;

/**
 * This class holds a reference to the views in view_cutout_image.xml and provides direct access
 * to them.
 */
public final class ViewCutoutImageBinding implements ViewBinding {
  /**
   * Set to the same object as rootView, so getRoot and the public rootView field always refer to
   * one ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCutout;

  @NonNull
  public final RelativeLayout ivEraser;

  @NonNull
  public final CutoutShowView ivShow;

  private ViewCutoutImageBinding(@NonNull ConstraintLayout root,
      @NonNull ConstraintLayout rootView, @NonNull ImageView ivCutout,
      @NonNull RelativeLayout ivEraser, @NonNull CutoutShowView ivShow) {
    this.root = root;
    this.rootView = rootView;
    this.ivCutout = ivCutout;
    this.ivEraser = ivEraser;
    this.ivShow = ivShow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ViewCutoutImageBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
    // ClassCastException before a missing view could be reported.
    ConstraintLayout rootView_ = (ConstraintLayout) rootView;
    int id;
    missingId: {
      id = R.id.ivCutout;
      // Each step sets id before its lookup, so a break leaves it naming the first absent view in
      // this order.
      ImageView ivCutout = rootView.findViewById(id);
      if (ivCutout == null) {
        break missingId;
      }

      id = R.id.ivEraser;
      RelativeLayout ivEraser = rootView.findViewById(id);
      if (ivEraser == null) {
        break missingId;
      }

      id = R.id.ivShow;
      CutoutShowView ivShow = rootView.findViewById(id);
      if (ivShow == null) {
        break missingId;
      }

      // Both root arguments are the same rootView, once cast here and once cast up front.
      return new ViewCutoutImageBinding((ConstraintLayout) rootView, rootView_, ivCutout, ivEraser,
          ivShow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The first absent view is reported by its full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
