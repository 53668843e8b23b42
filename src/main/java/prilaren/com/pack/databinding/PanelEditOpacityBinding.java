/*
 * Maps the panel_edit_opacity layout to fields: a RelativeLayout root, close and done ImageViews,
 * a SeekBar, a LinearLayout, and the TextViews tvTitle and tvValue. A caller either inflates
 * through inflate, which then binds, or calls bind directly on an existing view tree. Both paths
 * end with every field set or an exception thrown.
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

public final class PanelEditOpacityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDone;

  /**
   * Resolved from R.id.seekbar, not from an id matching the field's camel-case name.
   */
  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final LinearLayout tabSeekbar;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field is ever null.
   */
  private PanelEditOpacityBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivClose,
      @NonNull ImageView ivDone, @NonNull SeekBar seekBar, @NonNull LinearLayout tabSeekbar,
      @NonNull TextView tvTitle, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivDone = ivDone;
    this.seekBar = seekBar;
    this.tabSeekbar = tabSeekbar;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelEditOpacityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag means parent only contributes layout params. Attaching, if requested, is done
    // next with addView.
    View root = inflater.inflate(R.layout.panel_edit_opacity, parent, false);
    // A null parent with attachToParent true throws here, before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelEditOpacityBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // id is reassigned before each search, so breaking out leaves it pointing at the view that was
    // not found. Later views go unchecked.
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivDone;
      ImageView ivDone = rootView.findViewById(id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tabSeekbar;
      LinearLayout tabSeekbar = rootView.findViewById(id);
      if (tabSeekbar == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = rootView.findViewById(id);
      if (tvValue == null) {
        break missingId;
      }

      return new PanelEditOpacityBinding((RelativeLayout) rootView, ivClose, ivDone, seekBar,
          tabSeekbar, tvTitle, tvValue);
    }
    // Example: if tabSeekbar were missing, the first three lookups succeed and id is
    // R.id.tabSeekbar. Its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
