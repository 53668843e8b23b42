/*
 * Holds typed references to the two icons and two labels of one panel_custom_3dwrap view tree.
 * inflate creates the tree and delegates to bind. bind resolves the four children in a fixed order
 * and aborts with a NullPointerException on the first missing one, so every returned instance is
 * fully populated.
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

public final class PanelCustom3dwrapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView resetWrap3dIcon;

  @NonNull
  public final ImageView switch3dIcon;

  @NonNull
  public final TextView blendLabel;

  @NonNull
  public final TextView wrap3dTips;

  private PanelCustom3dwrapBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView resetWrap3dIcon, @NonNull ImageView switch3dIcon,
      @NonNull TextView blendLabel, @NonNull TextView wrap3dTips) {
    this.rootView = rootView;
    this.resetWrap3dIcon = resetWrap3dIcon;
    this.switch3dIcon = switch3dIcon;
    this.blendLabel = blendLabel;
    this.wrap3dTips = wrap3dTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelCustom3dwrapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so parent supplies layout params. The optional addView then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.panel_custom_3dwrap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelCustom3dwrapBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ivResetWrap3d;
      ImageView resetWrap3dIcon = rootView.findViewById(id);
      if (resetWrap3dIcon == null) {
        break missingId;
      }

      // This id constant is written in snake case, unlike the others, and must be referenced
      // exactly as the layout declares it.
      id = R.id.iv_switch_3d;
      ImageView switch3dIcon = rootView.findViewById(id);
      if (switch3dIcon == null) {
        break missingId;
      }

      // tvBlend is also required by panel_custom_blend. The lookup only searches this root's
      // subtree, so the two panels do not share the view.
      id = R.id.tvBlend;
      TextView blendLabel = rootView.findViewById(id);
      if (blendLabel == null) {
        break missingId;
      }

      id = R.id.tvWrap3dTips;
      TextView wrap3dTips = rootView.findViewById(id);
      if (wrap3dTips == null) {
        break missingId;
      }

      // Casting to LinearLayout throws ClassCastException if the layout's root is another type.
      return new PanelCustom3dwrapBinding((LinearLayout) rootView, resetWrap3dIcon, switch3dIcon,
          blendLabel, wrap3dTips);
    }
    // Example: if ivResetWrap3d and iv_switch_3d are found but tvBlend is not, id still holds
    // R.id.tvBlend, and the exception reports that name rather than tvWrap3dTips, which is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
