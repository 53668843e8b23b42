/*
 * Wraps a panel_custom_placeholder view tree and exposes its one required child, the perspective
 * switch icon. inflate creates the tree and delegates to bind, and bind throws a
 * NullPointerException if that icon is not under the root.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

public final class PanelCustomPlaceholderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView perspectiveSwitchIcon;

  private PanelCustomPlaceholderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView perspectiveSwitchIcon) {
    this.rootView = rootView;
    this.perspectiveSwitchIcon = perspectiveSwitchIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelCustomPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so parent only shapes layout params. A true attachToParent then requires a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.panel_custom_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelCustomPlaceholderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The snake-case constant must be referenced exactly as the layout declares it.
      id = R.id.iv_switch_perspective;
      ImageView perspectiveSwitchIcon = rootView.findViewById(id);
      if (perspectiveSwitchIcon == null) {
        break missingId;
      }

      // The root must be a LinearLayout. With one required child, a failure can only report
      // iv_switch_perspective.
      return new PanelCustomPlaceholderBinding((LinearLayout) rootView, perspectiveSwitchIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
