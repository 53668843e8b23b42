/*
 * Holds a typed reference to the single WrapRecyclerView of the view_template_cutout layout, under
 * a FrameLayout root. inflate builds the tree and passes it to bind, which finds that one child or
 * throws.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

/**
 * This class holds a reference to the views in view_template_cutout.xml and provides direct access
 * to them.
 */
public final class ViewTemplateCutoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final WrapRecyclerView rvCutout;

  private ViewTemplateCutoutBinding(@NonNull FrameLayout root,
      @NonNull WrapRecyclerView rvCutout) {
    this.root = root;
    this.rvCutout = rvCutout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ViewTemplateCutoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; the root is attached below when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_template_cutout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTemplateCutoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With one lookup, a break here always means rv_cutout is absent, so the message names that
      // id.
      id = R.id.rv_cutout;
      WrapRecyclerView rvCutout = rootView.findViewById(id);
      if (rvCutout == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new ViewTemplateCutoutBinding((FrameLayout) rootView, rvCutout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
