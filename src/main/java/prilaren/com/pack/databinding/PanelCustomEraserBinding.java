/*
 * Holds typed references to the two icons and the seek bar of one panel_custom_eraser view tree.
 * inflate builds the tree and passes it to bind. bind checks ivEraserEdge, ivEraserRestore and
 * sbEraserFunction in that order and throws on the first that is missing, so a returned instance
 * always has all three fields.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

public final class PanelCustomEraserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView edgeIcon;

  @NonNull
  public final ImageView restoreIcon;

  /**
   * The panel's single seek bar, resolved from sbEraserFunction.
   */
  @NonNull
  public final SeekBar functionBar;

  private PanelCustomEraserBinding(@NonNull LinearLayout rootView, @NonNull ImageView edgeIcon,
      @NonNull ImageView restoreIcon, @NonNull SeekBar functionBar) {
    this.rootView = rootView;
    this.edgeIcon = edgeIcon;
    this.restoreIcon = restoreIcon;
    this.functionBar = functionBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelCustomEraserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent while the view stays detached. Only an explicit
    // attachToParent triggers addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.panel_custom_eraser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelCustomEraserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ivEraserEdge;
      ImageView edgeIcon = rootView.findViewById(id);
      if (edgeIcon == null) {
        break missingId;
      }

      id = R.id.ivEraserRestore;
      ImageView restoreIcon = rootView.findViewById(id);
      if (restoreIcon == null) {
        break missingId;
      }

      // If this id resolves to a view that is not a SeekBar, the assignment throws
      // ClassCastException rather than reporting a missing view.
      id = R.id.sbEraserFunction;
      SeekBar functionBar = rootView.findViewById(id);
      if (functionBar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new PanelCustomEraserBinding((LinearLayout) rootView, edgeIcon, restoreIcon,
          functionBar);
    }
    // Example: with ivEraserRestore absent, id holds R.id.ivEraserRestore, and the exception names
    // it. The seek bar is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
