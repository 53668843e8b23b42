/*
 * Binds the fragment_project layout, a LinearLayout root holding twelve required views: three
 * ImageViews, a FrameLayout container, a ScrollView, a RepeatToast, a LinearLayout and five
 * TextViews. inflate creates the tree without attaching and passes its root to bind, which checks
 * the views one by one in a fixed order, throws on the first absent id, and otherwise stores all
 * twelve references through the private constructor. The binding holds no other state; each call
 * to bind looks the views up again and returns a new instance.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.RepeatToast;

public final class FragmentProjectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout containerLayout;

  @NonNull
  public final ScrollView emptyPageScroll;

  @NonNull
  public final ImageView publicityImage;

  @NonNull
  public final ImageView settingImage;

  @NonNull
  public final TextView tab2Text;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RepeatToast repeatToast;

  @NonNull
  public final ImageView vipButton;

  @NonNull
  public final TextView exploreText;

  @NonNull
  public final TextView tab1Text;

  @NonNull
  public final LinearLayout tabViewPagerLayout;

  @NonNull
  public final TextView nothingText;

  /**
   * The thirteen parameters follow bind's lookup order, with the root first; five are TextViews
   * and three ImageViews, so a swapped argument would compile and put the wrong view in a field.
   */
  private FragmentProjectBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView vipButton, @NonNull FrameLayout containerLayout,
      @NonNull ImageView publicityImage, @NonNull ImageView settingImage,
      @NonNull ScrollView emptyPageScroll, @NonNull RepeatToast repeatToast,
      @NonNull LinearLayout tabViewPagerLayout, @NonNull TextView exploreText,
      @NonNull TextView nothingText, @NonNull TextView tab1Text, @NonNull TextView tab2Text,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.emptyPageScroll = emptyPageScroll;
    this.publicityImage = publicityImage;
    this.settingImage = settingImage;
    this.tab2Text = tab2Text;
    this.titleText = titleText;
    this.repeatToast = repeatToast;
    this.vipButton = vipButton;
    this.exploreText = exploreText;
    this.tab1Text = tab1Text;
    this.tabViewPagerLayout = tabViewPagerLayout;
    this.nothingText = nothingText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProjectBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent, leaving the root without layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the returned view is the layout root and not the parent;
    // the parent argument still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_project, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null since it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProjectBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be named in the error.
    int id;
    missingId: {
      // Lookups follow the alphabetical order of the ids; e.g. with btnVip through ivSetting
      // present and pageNothing absent, the fifth check breaks and pageNothing is reported,
      // whatever else is missing later.
      id = R.id.btnVip;
      ImageView vipButton = rootView.findViewById(id);
      if (vipButton == null) {
        break missingId;
      }

      id = R.id.containerView;
      FrameLayout containerLayout = rootView.findViewById(id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.ivPublicity;
      ImageView publicityImage = rootView.findViewById(id);
      if (publicityImage == null) {
        break missingId;
      }

      id = R.id.ivSetting;
      ImageView settingImage = rootView.findViewById(id);
      if (settingImage == null) {
        break missingId;
      }

      id = R.id.pageNothing;
      ScrollView emptyPageScroll = rootView.findViewById(id);
      if (emptyPageScroll == null) {
        break missingId;
      }

      id = R.id.repeatToast;
      RepeatToast repeatToast = rootView.findViewById(id);
      if (repeatToast == null) {
        break missingId;
      }

      id = R.id.tabViewpager;
      LinearLayout tabViewPagerLayout = rootView.findViewById(id);
      if (tabViewPagerLayout == null) {
        break missingId;
      }

      id = R.id.tvExplore;
      TextView exploreText = rootView.findViewById(id);
      if (exploreText == null) {
        break missingId;
      }

      id = R.id.tvNothing;
      TextView nothingText = rootView.findViewById(id);
      if (nothingText == null) {
        break missingId;
      }

      id = R.id.tvTab1;
      TextView tab1Text = rootView.findViewById(id);
      if (tab1Text == null) {
        break missingId;
      }

      id = R.id.tvTab2;
      TextView tab2Text = rootView.findViewById(id);
      if (tab2Text == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only now, after every child was found.
      return new FragmentProjectBinding((LinearLayout) rootView, vipButton, containerLayout,
          publicityImage, settingImage, emptyPageScroll, repeatToast, tabViewPagerLayout,
          exploreText, nothingText, tab1Text, tab2Text, titleText);
    }
    // The name lookup runs only on the failure path, so a successful bind never touches the
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
