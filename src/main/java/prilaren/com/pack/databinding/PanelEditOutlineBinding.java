/*
 * Binds the panel_edit_outline layout, whose LinearLayout root holds fourteen looked-up children.
 * These are three LinearLayouts, five ImageViews, a HorizontalScrollView, a SeekBar, a
 * CircleColorView, a RelativeLayout and two TextViews. inflate creates the tree and passes it to
 * bind. bind searches for each child by id in a fixed order and throws at the first one absent;
 * otherwise it passes all fourteen to the private constructor. The object stores only references,
 * so values such as the seek position stay in the views themselves.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.colorView.CircleColorView;

public final class PanelEditOutlineBinding implements ViewBinding {
  /**
   * Same view that bind received, kept as LinearLayout so getRoot returns it without further
   * casts.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout colorLayout;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final ImageView ivModulation;

  @NonNull
  public final ImageView ivStraw;

  @NonNull
  public final ImageView ivStrawSelect;

  /**
   * Typed HorizontalScrollView, unlike llSeekbar, which is a LinearLayout. The layout must use a
   * HorizontalScrollView or subclass for this id, or bind throws ClassCastException.
   */
  @NonNull
  public final HorizontalScrollView llColor;

  @NonNull
  public final LinearLayout llSeekbar;

  @NonNull
  public final LinearLayout newColorLayout;

  @NonNull
  public final SeekBar seekBar;

  /**
   * bind requires the view under R.id.strawBg to be a CircleColorView or a subclass.
   */
  @NonNull
  public final CircleColorView strawBg;

  /**
   * tabStraw must be a RelativeLayout in the layout for the cast in bind to succeed.
   */
  @NonNull
  public final RelativeLayout tabStraw;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  /**
   * Private, so the only instances are those bind constructs after all fourteen lookups succeed.
   */
  private PanelEditOutlineBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout colorLayout, @NonNull ImageView ivBack, @NonNull ImageView ivDone,
      @NonNull ImageView ivModulation, @NonNull ImageView ivStraw, @NonNull ImageView ivStrawSelect,
      @NonNull HorizontalScrollView llColor, @NonNull LinearLayout llSeekbar,
      @NonNull LinearLayout newColorLayout, @NonNull SeekBar seekBar, @NonNull CircleColorView strawBg,
      @NonNull RelativeLayout tabStraw, @NonNull TextView tvTitle, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.colorLayout = colorLayout;
    this.ivBack = ivBack;
    this.ivDone = ivDone;
    this.ivModulation = ivModulation;
    this.ivStraw = ivStraw;
    this.ivStrawSelect = ivStrawSelect;
    this.llColor = llColor;
    this.llSeekbar = llSeekbar;
    this.newColorLayout = newColorLayout;
    this.seekBar = seekBar;
    this.strawBg = strawBg;
    this.tabStraw = tabStraw;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelEditOutlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent for layout params but without attaching. The caller's attachToParent
    // flag is handled by the explicit addView.
    View root = inflater.inflate(R.layout.panel_edit_outline, parent, false);
    // true needs a non-null parent. The root is attached before bind, so a later missing-view
    // exception leaves it in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelEditOutlineBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // Lookups follow the fixed order below. The first absent view in that order is the one
    // reported.
    missingId: {
      id = R.id.colorLayout;
      LinearLayout colorLayout = rootView.findViewById(id);
      if (colorLayout == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivDone;
      ImageView ivDone = rootView.findViewById(id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.ivModulation;
      ImageView ivModulation = rootView.findViewById(id);
      if (ivModulation == null) {
        break missingId;
      }

      id = R.id.ivStraw;
      ImageView ivStraw = rootView.findViewById(id);
      if (ivStraw == null) {
        break missingId;
      }

      id = R.id.ivStrawSelect;
      ImageView ivStrawSelect = rootView.findViewById(id);
      if (ivStrawSelect == null) {
        break missingId;
      }

      id = R.id.llColor;
      HorizontalScrollView llColor = rootView.findViewById(id);
      if (llColor == null) {
        break missingId;
      }

      id = R.id.llSeekbar;
      LinearLayout llSeekbar = rootView.findViewById(id);
      if (llSeekbar == null) {
        break missingId;
      }

      id = R.id.newColorLayout;
      LinearLayout newColorLayout = rootView.findViewById(id);
      if (newColorLayout == null) {
        break missingId;
      }

      // The id is R.id.seekbar in lower case, while the field is seekBar.
      id = R.id.seekbar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.strawBg;
      CircleColorView strawBg = rootView.findViewById(id);
      if (strawBg == null) {
        break missingId;
      }

      id = R.id.tabStraw;
      RelativeLayout tabStraw = rootView.findViewById(id);
      if (tabStraw == null) {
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

      // Every local here is non-null by the checks above. The root cast needs a LinearLayout as
      // the top-level view.
      return new PanelEditOutlineBinding((LinearLayout) rootView, colorLayout, ivBack, ivDone,
          ivModulation, ivStraw, ivStrawSelect, llColor, llSeekbar, newColorLayout, seekBar,
          strawBg, tabStraw, tvTitle, tvValue);
    }
    // Example: a layout lacking both strawBg and tabStraw breaks at strawBg, since it is searched
    // first, and only that name reaches the message. getResourceName returns it in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
