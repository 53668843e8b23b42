/*
 * Holds typed references to the views of the activity_cutout layout, whose root is a
 * ConstraintLayout. inflate passes the inflated root to bind, which checks each ID in order and
 * throws naming the first view it cannot find. One entry, clSingleContainer, is stored not as a
 * view but as a nested ViewCutoutImageBinding built from the view found under that ID, so callers
 * go through that binding object instead of a raw view.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.cutout.CutoutTouchView;

public final class ActivityCutoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout addBtn;

  @NonNull
  public final RelativeLayout bottomArea;

  /**
   * Built by ViewCutoutImageBinding.bind from the view under R.id.clSingleContainer, so that view
   * must meet whatever that binding's own bind requires.
   */
  @NonNull
  public final ViewCutoutImageBinding clSingleContainer;

  @NonNull
  public final ImageView cutoutBtnBack;

  /**
   * Uses the project's CutoutTouchView type, so the element under cutout_touch_view must be that
   * class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CutoutTouchView cutoutTouchView;

  @NonNull
  public final ImageView ivCutoutBar;

  @NonNull
  public final RelativeLayout navArea;

  @NonNull
  public final TextView tvCut;

  @NonNull
  public final TextView tvCutouting;

  @NonNull
  public final TextView tvOriginal;

  @NonNull
  public final View viewChooseBg;

  private ActivityCutoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout addBtn, @NonNull RelativeLayout bottomArea,
      @NonNull ViewCutoutImageBinding clSingleContainer, @NonNull ImageView cutoutBtnBack,
      @NonNull CutoutTouchView cutoutTouchView, @NonNull ImageView ivCutoutBar,
      @NonNull RelativeLayout navArea, @NonNull TextView tvCut, @NonNull TextView tvCutouting,
      @NonNull TextView tvOriginal, @NonNull View viewChooseBg) {
    this.rootView = rootView;
    this.addBtn = addBtn;
    this.bottomArea = bottomArea;
    this.clSingleContainer = clSingleContainer;
    this.cutoutBtnBack = cutoutBtnBack;
    this.cutoutTouchView = cutoutTouchView;
    this.ivCutoutBar = ivCutoutBar;
    this.navArea = navArea;
    this.tvCut = tvCut;
    this.tvCutouting = tvCutouting;
    this.tvOriginal = tvOriginal;
    this.viewChooseBg = viewChooseBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is returned detached and carries no parent-derived
   * LayoutParams.
   */
  @NonNull
  public static ActivityCutoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCutoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the layout root, not parent, reaches bind. A true
    // attachToParent with a null parent throws at the addView call below.
    View root = inflater.inflate(R.layout.activity_cutout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCutoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Several lookups use snake_case resource names while the fields use camelCase, so a lookup
      // follows the R.id name (add_btn here), not the field name.
      id = R.id.add_btn;
      RelativeLayout addBtn = rootView.findViewById(id);
      if (addBtn == null) {
        break missingId;
      }

      id = R.id.bottom_area;
      RelativeLayout bottomArea = rootView.findViewById(id);
      if (bottomArea == null) {
        break missingId;
      }

      id = R.id.clSingleContainer;
      View clSingleContainer = rootView.findViewById(id);
      if (clSingleContainer == null) {
        break missingId;
      }
      // The nested bind runs right after the null check and before the remaining lookups, so it
      // always receives a non-null view. If it throws, the IDs after it are never checked.
      ViewCutoutImageBinding binding_clSingleContainer = ViewCutoutImageBinding.bind(clSingleContainer);

      id = R.id.cutout_btn_back;
      ImageView cutoutBtnBack = rootView.findViewById(id);
      if (cutoutBtnBack == null) {
        break missingId;
      }

      id = R.id.cutout_touch_view;
      CutoutTouchView cutoutTouchView = rootView.findViewById(id);
      if (cutoutTouchView == null) {
        break missingId;
      }

      id = R.id.iv_cutout_bar;
      ImageView ivCutoutBar = rootView.findViewById(id);
      if (ivCutoutBar == null) {
        break missingId;
      }

      id = R.id.nav_area;
      RelativeLayout navArea = rootView.findViewById(id);
      if (navArea == null) {
        break missingId;
      }

      id = R.id.tvCut;
      TextView tvCut = rootView.findViewById(id);
      if (tvCut == null) {
        break missingId;
      }

      id = R.id.tvCutouting;
      TextView tvCutouting = rootView.findViewById(id);
      if (tvCutouting == null) {
        break missingId;
      }

      id = R.id.tvOriginal;
      TextView tvOriginal = rootView.findViewById(id);
      if (tvOriginal == null) {
        break missingId;
      }

      id = R.id.viewChooseBg;
      View viewChooseBg = rootView.findViewById(id);
      if (viewChooseBg == null) {
        break missingId;
      }

      // The nested binding object is passed in place of the raw clSingleContainer view. rootView
      // is cast to ConstraintLayout only here, after every lookup has succeeded.
      return new ActivityCutoutBinding((ConstraintLayout) rootView, addBtn, bottomArea,
          binding_clSingleContainer, cutoutBtnBack, cutoutTouchView, ivCutoutBar, navArea, tvCut,
          tvCutouting, tvOriginal, viewChooseBg);
    }
    // Names the first absent ID in package:type/entry form, for example ending in id/add_btn when
    // that view is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
