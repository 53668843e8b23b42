/*
 * Holds typed references to nine children of one panel_edit_adjust view tree: three icons, a tab
 * RecyclerView, two seek bars, a seek-bar container and two labels. inflate builds the tree and
 * hands it to bind. bind resolves the children in a fixed order and throws a NullPointerException
 * naming the first that is absent, so every returned instance is fully populated. All references
 * are final, and the private constructor sets each one once.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

public final class PanelEditAdjustBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView doneIcon;

  @NonNull
  public final ImageView icon;

  /**
   * An androidx RecyclerView, resolved from rvTab. The binding only locates it and does not
   * configure it.
   */
  @NonNull
  public final RecyclerView tabRecycler;

  /**
   * The two seek bars are found under separate ids, seekbar and seekbarHue, and either one missing
   * fails the whole bind.
   */
  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final SeekBar hueSeekbar;

  /**
   * A RelativeLayout container found under tabSeekbar, separate from the two bars themselves.
   */
  @NonNull
  public final RelativeLayout seekbarTab;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final TextView valueLabel;

  private PanelEditAdjustBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeIcon,
      @NonNull ImageView doneIcon, @NonNull ImageView icon, @NonNull RecyclerView tabRecycler,
      @NonNull SeekBar seekbar, @NonNull SeekBar hueSeekbar, @NonNull RelativeLayout seekbarTab,
      @NonNull TextView titleLabel, @NonNull TextView valueLabel) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.doneIcon = doneIcon;
    this.icon = icon;
    this.tabRecycler = tabRecycler;
    this.seekbar = seekbar;
    this.hueSeekbar = hueSeekbar;
    this.seekbarTab = seekbarTab;
    this.titleLabel = titleLabel;
    this.valueLabel = valueLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelEditAdjustBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives correct layout params without attaching. When
    // attachToParent is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.panel_edit_adjust, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelEditAdjustBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ivClose;
      ImageView closeIcon = rootView.findViewById(id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.ivDone;
      ImageView doneIcon = rootView.findViewById(id);
      if (doneIcon == null) {
        break missingId;
      }

      // ivIcon is also required by listitem_menu_edit. Lookups are scoped to rootView, so the two
      // layouts do not interfere.
      id = R.id.ivIcon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      // A view with id rvTab that is not a RecyclerView makes this assignment throw
      // ClassCastException instead of taking the missing-id path.
      id = R.id.rvTab;
      RecyclerView tabRecycler = rootView.findViewById(id);
      if (tabRecycler == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = rootView.findViewById(id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.seekbarHue;
      SeekBar hueSeekbar = rootView.findViewById(id);
      if (hueSeekbar == null) {
        break missingId;
      }

      id = R.id.tabSeekbar;
      RelativeLayout seekbarTab = rootView.findViewById(id);
      if (seekbarTab == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleLabel = rootView.findViewById(id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView valueLabel = rootView.findViewById(id);
      if (valueLabel == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws even when all nine children were
      // found.
      return new PanelEditAdjustBinding((LinearLayout) rootView, closeIcon, doneIcon, icon,
          tabRecycler, seekbar, hueSeekbar, seekbarTab, titleLabel, valueLabel);
    }
    // Example: if the first five views exist but seekbarHue does not, id holds R.id.seekbarHue,
    // and the exception message names that id. tabSeekbar, tvTitle and tvValue are never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
