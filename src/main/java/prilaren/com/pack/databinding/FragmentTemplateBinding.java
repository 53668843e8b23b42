/*
 * Turns the fragment_template layout into one object with a typed field for each of its eleven
 * required child views. Both inflate overloads build the view tree and hand its root to bind. bind
 * searches that tree by id in a fixed order and either builds the binding or throws, naming the
 * first view it could not find. The private constructor only stores what bind found, so each field
 * is set once and does not follow later changes to the tree.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.viewpager.NoScrollViewPager;

public final class FragmentTemplateBinding implements ViewBinding {
  /**
   * Root of the layout, kept apart from the public fields and exposed only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final LinearLayout llDesign;

  @NonNull
  public final LinearLayout llMockup;

  @NonNull
  public final RelativeLayout rlTopBar;

  @NonNull
  public final Space spaceMiddle;

  @NonNull
  public final TextView tvDesign;

  @NonNull
  public final TextView tvMockup;

  @NonNull
  public final View viewDesignLine;

  @NonNull
  public final View viewMockupLine;

  @NonNull
  public final NoScrollViewPager viewPager;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private FragmentTemplateBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivSetting,
      @NonNull ImageView ivVip, @NonNull LinearLayout llDesign, @NonNull LinearLayout llMockup,
      @NonNull RelativeLayout rlTopBar, @NonNull Space spaceMiddle, @NonNull TextView tvDesign,
      @NonNull TextView tvMockup, @NonNull View viewDesignLine, @NonNull View viewMockupLine,
      @NonNull NoScrollViewPager viewPager) {
    this.rootView = rootView;
    this.ivSetting = ivSetting;
    this.ivVip = ivVip;
    this.llDesign = llDesign;
    this.llMockup = llMockup;
    this.rlTopBar = rlTopBar;
    this.spaceMiddle = spaceMiddle;
    this.tvDesign = tvDesign;
    this.tvMockup = tvMockup;
    this.viewDesignLine = viewDesignLine;
    this.viewMockupLine = viewMockupLine;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with a null parent leaves the layout_ attributes of the root unresolved against
    // any container, so this overload suits views that this call does not place in a ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it uses parent only to produce layout params.
    // The manual addView below keeps the view passed to bind as the layout root rather than
    // parent.
    View root = inflater.inflate(R.layout.fragment_template, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches rootView and its descendants, and assigning the result to a typed local
   * throws ClassCastException if the view with that id is of another class. For example, if
   * iv_setting is found but iv_vip is not, the block is left with id equal to R.id.iv_vip, and the
   * message names iv_vip.
   */
  @NonNull
  public static FragmentTemplateBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so the error below can name the missing one.
    int id;
    missingId: {
      id = R.id.iv_setting;
      ImageView ivSetting = rootView.findViewById(id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.iv_vip;
      ImageView ivVip = rootView.findViewById(id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.ll_design;
      LinearLayout llDesign = rootView.findViewById(id);
      if (llDesign == null) {
        break missingId;
      }

      id = R.id.ll_mockup;
      LinearLayout llMockup = rootView.findViewById(id);
      if (llMockup == null) {
        break missingId;
      }

      id = R.id.rl_top_bar;
      RelativeLayout rlTopBar = rootView.findViewById(id);
      if (rlTopBar == null) {
        break missingId;
      }

      id = R.id.space_middle;
      Space spaceMiddle = rootView.findViewById(id);
      if (spaceMiddle == null) {
        break missingId;
      }

      id = R.id.tv_design;
      TextView tvDesign = rootView.findViewById(id);
      if (tvDesign == null) {
        break missingId;
      }

      id = R.id.tv_mockup;
      TextView tvMockup = rootView.findViewById(id);
      if (tvMockup == null) {
        break missingId;
      }

      id = R.id.view_design_line;
      View viewDesignLine = rootView.findViewById(id);
      if (viewDesignLine == null) {
        break missingId;
      }

      id = R.id.view_mockup_line;
      View viewMockupLine = rootView.findViewById(id);
      if (viewMockupLine == null) {
        break missingId;
      }

      id = R.id.viewPager;
      NoScrollViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the cast requires the layout root to be a
      // RelativeLayout.
      return new FragmentTemplateBinding((RelativeLayout) rootView, ivSetting, ivVip, llDesign,
          llMockup, rlTopBar, spaceMiddle, tvDesign, tvMockup, viewDesignLine, viewMockupLine,
          viewPager);
    }
    // getResourceName converts the int into its package:type/entry name, so in the example above
    // the message ends in id/iv_vip instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
