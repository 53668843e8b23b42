/*
 * Holds typed references to the views of the panel_edit_shadow layout, so callers reach its 21
 * child views as fields instead of looking each one up by id. inflate builds the view tree from
 * that layout and passes it to bind. bind finds each child under the given root in a fixed order
 * and hands them all to the private constructor, which only stores them. The fields are final, so
 * a binding keeps pointing at the views it was built with.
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

/**
 * This class holds a reference to the views in panel_edit_shadow.xml and provides direct access
 * to them.
 */
public final class PanelEditShadowBinding implements ViewBinding {
  /**
   * Top-level view of the layout, kept private and exposed only through getRoot, which returns it
   * typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout colorLayout;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivModulation;

  @NonNull
  public final ImageView ivStraw;

  @NonNull
  public final ImageView ivStrawSelect;

  @NonNull
  public final HorizontalScrollView llColor;

  @NonNull
  public final LinearLayout llSeekbar;

  @NonNull
  public final LinearLayout newColorLayout;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final CircleColorView strawBg;

  @NonNull
  public final TextView tabAngle;

  @NonNull
  public final TextView tabBlur;

  @NonNull
  public final TextView tabColor;

  @NonNull
  public final LinearLayout tabMenu;

  @NonNull
  public final TextView tabOffset;

  @NonNull
  public final TextView tabOpacity;

  @NonNull
  public final RelativeLayout tabStraw;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  /**
   * Private, so instances come only from bind, directly or through inflate, where every argument
   * has already been found non-null; the constructor itself checks nothing.
   */
  private PanelEditShadowBinding(@NonNull LinearLayout root, @NonNull LinearLayout colorLayout,
      @NonNull ImageView ivBack, @NonNull ImageView ivDone, @NonNull ImageView ivIcon,
      @NonNull ImageView ivModulation, @NonNull ImageView ivStraw,
      @NonNull ImageView ivStrawSelect, @NonNull HorizontalScrollView llColor,
      @NonNull LinearLayout llSeekbar, @NonNull LinearLayout newColorLayout,
      @NonNull SeekBar seekbar, @NonNull CircleColorView strawBg, @NonNull TextView tabAngle,
      @NonNull TextView tabBlur, @NonNull TextView tabColor, @NonNull LinearLayout tabMenu,
      @NonNull TextView tabOffset, @NonNull TextView tabOpacity, @NonNull RelativeLayout tabStraw,
      @NonNull TextView tvTitle, @NonNull TextView tvValue) {
    this.root = root;
    this.colorLayout = colorLayout;
    this.ivBack = ivBack;
    this.ivDone = ivDone;
    this.ivIcon = ivIcon;
    this.ivModulation = ivModulation;
    this.ivStraw = ivStraw;
    this.ivStrawSelect = ivStrawSelect;
    this.llColor = llColor;
    this.llSeekbar = llSeekbar;
    this.newColorLayout = newColorLayout;
    this.seekbar = seekbar;
    this.strawBg = strawBg;
    this.tabAngle = tabAngle;
    this.tabBlur = tabBlur;
    this.tabColor = tabColor;
    this.tabMenu = tabMenu;
    this.tabOffset = tabOffset;
    this.tabOpacity = tabOpacity;
    this.tabStraw = tabStraw;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  /**
   * Returns the same object that was passed to bind as rootView.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * attachToParent true needs a non-null parent, since parent.addView is called on it; with false,
   * parent may be null and the root is returned detached.
   */
  @NonNull
  public static PanelEditShadowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The last argument is always false, so parent is used only to build matching layout params
    // and inflate returns the new root rather than the parent; attaching happens separately below.
    View root = inflater.inflate(R.layout.panel_edit_shadow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  /**
   * findViewById searches rootView and all its descendants, so nested views are found wherever
   * they sit in the tree.
   */
  @NonNull
  public static PanelEditShadowBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // failed.
    int id;
    // Each lookup sets id first and breaks on null, so the first absent view in this order is
    // reported; if ivIcon is absent, colorLayout, ivBack and ivDone are found, id is R.id.ivIcon
    // at the break, and the later views are never searched.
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

      id = R.id.ivIcon;
      ImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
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

      id = R.id.seekbar;
      SeekBar seekbar = rootView.findViewById(id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.strawBg;
      // The result is cast to CircleColorView on assignment, so a view of another type under this
      // id throws ClassCastException here instead of giving null.
      CircleColorView strawBg = rootView.findViewById(id);
      if (strawBg == null) {
        break missingId;
      }

      id = R.id.tabAngle;
      TextView tabAngle = rootView.findViewById(id);
      if (tabAngle == null) {
        break missingId;
      }

      id = R.id.tabBlur;
      TextView tabBlur = rootView.findViewById(id);
      if (tabBlur == null) {
        break missingId;
      }

      id = R.id.tabColor;
      TextView tabColor = rootView.findViewById(id);
      if (tabColor == null) {
        break missingId;
      }

      id = R.id.tabMenu;
      LinearLayout tabMenu = rootView.findViewById(id);
      if (tabMenu == null) {
        break missingId;
      }

      id = R.id.tabOffset;
      TextView tabOffset = rootView.findViewById(id);
      if (tabOffset == null) {
        break missingId;
      }

      id = R.id.tabOpacity;
      TextView tabOpacity = rootView.findViewById(id);
      if (tabOpacity == null) {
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

      // Reached only when all 21 lookups succeeded; the root itself must be a LinearLayout, or the
      // cast throws ClassCastException.
      return new PanelEditShadowBinding((LinearLayout) rootView, colorLayout, ivBack, ivDone, ivIcon,
          ivModulation, ivStraw, ivStrawSelect, llColor, llSeekbar, newColorLayout, seekbar,
          strawBg, tabAngle, tabBlur, tabColor, tabMenu, tabOffset, tabOpacity, tabStraw, tvTitle,
          tvValue);
    }
    // Turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException rather than a null return, so no caller gets
    // a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
