/*
 * Holds typed references to eleven children of one panel_custom_blend view tree: three icons, two
 * seek bars, two option labels, a tab container and three labels. inflate creates the tree and
 * delegates to bind. bind finds the children one by one in a fixed order and throws on the first
 * that is absent, so any returned instance has all eleven fields set. The root is typed
 * LinearLayout, and the tab container is a nested RelativeLayout.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

public final class PanelCustomBlendBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView blendFoldIcon;

  @NonNull
  public final ImageView offsetXIcon;

  @NonNull
  public final ImageView offsetYIcon;

  /**
   * Paired with functionYBar. Each bar is looked up under its own id, sbFunctionX or sbFunctionY.
   */
  @NonNull
  public final SeekBar functionXBar;

  @NonNull
  public final SeekBar functionYBar;

  /**
   * swOff and swOn resolve to plain TextViews, not switch widgets, so callers must treat them as
   * text views.
   */
  @NonNull
  public final TextView offOption;

  @NonNull
  public final TextView onOption;

  /**
   * Typed RelativeLayout. A view with id tabBlend of another type makes the lookup's assignment
   * throw ClassCastException.
   */
  @NonNull
  public final RelativeLayout blendTab;

  @NonNull
  public final TextView blendLabel;

  @NonNull
  public final TextView offsetXLabel;

  @NonNull
  public final TextView offsetYLabel;

  private PanelCustomBlendBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView blendFoldIcon, @NonNull ImageView offsetXIcon,
      @NonNull ImageView offsetYIcon, @NonNull SeekBar functionXBar, @NonNull SeekBar functionYBar,
      @NonNull TextView offOption, @NonNull TextView onOption, @NonNull RelativeLayout blendTab,
      @NonNull TextView blendLabel, @NonNull TextView offsetXLabel, @NonNull TextView offsetYLabel) {
    this.rootView = rootView;
    this.blendFoldIcon = blendFoldIcon;
    this.offsetXIcon = offsetXIcon;
    this.offsetYIcon = offsetYIcon;
    this.functionXBar = functionXBar;
    this.functionYBar = functionYBar;
    this.offOption = offOption;
    this.onOption = onOption;
    this.blendTab = blendTab;
    this.blendLabel = blendLabel;
    this.offsetXLabel = offsetXLabel;
    this.offsetYLabel = offsetYLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelCustomBlendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets parent supply layout params. Calling with
    // attachToParent true and a null parent throws at addView.
    View root = inflater.inflate(R.layout.panel_custom_blend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelCustomBlendBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The eleven checks run in this exact order. Reordering them changes which id is reported
      // when several are missing, but not whether bind succeeds.
      id = R.id.ivBlendFold;
      ImageView blendFoldIcon = rootView.findViewById(id);
      if (blendFoldIcon == null) {
        break missingId;
      }

      id = R.id.ivOffsetX;
      ImageView offsetXIcon = rootView.findViewById(id);
      if (offsetXIcon == null) {
        break missingId;
      }

      id = R.id.ivOffsetY;
      ImageView offsetYIcon = rootView.findViewById(id);
      if (offsetYIcon == null) {
        break missingId;
      }

      id = R.id.sbFunctionX;
      SeekBar functionXBar = rootView.findViewById(id);
      if (functionXBar == null) {
        break missingId;
      }

      id = R.id.sbFunctionY;
      SeekBar functionYBar = rootView.findViewById(id);
      if (functionYBar == null) {
        break missingId;
      }

      id = R.id.swOff;
      TextView offOption = rootView.findViewById(id);
      if (offOption == null) {
        break missingId;
      }

      id = R.id.swOn;
      TextView onOption = rootView.findViewById(id);
      if (onOption == null) {
        break missingId;
      }

      id = R.id.tabBlend;
      RelativeLayout blendTab = rootView.findViewById(id);
      if (blendTab == null) {
        break missingId;
      }

      // tvBlend also appears in panel_custom_3dwrap, and each lookup stays within its own root.
      id = R.id.tvBlend;
      TextView blendLabel = rootView.findViewById(id);
      if (blendLabel == null) {
        break missingId;
      }

      id = R.id.tvOffsetX;
      TextView offsetXLabel = rootView.findViewById(id);
      if (offsetXLabel == null) {
        break missingId;
      }

      id = R.id.tvOffsetY;
      TextView offsetYLabel = rootView.findViewById(id);
      if (offsetYLabel == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws even after every child was found.
      return new PanelCustomBlendBinding((LinearLayout) rootView, blendFoldIcon, offsetXIcon,
          offsetYIcon, functionXBar, functionYBar, offOption, onOption, blendTab, blendLabel,
          offsetXLabel, offsetYLabel);
    }
    // Example: if the first six views exist but swOn does not, id holds R.id.swOn, and the
    // exception names it. tabBlend and the views after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
