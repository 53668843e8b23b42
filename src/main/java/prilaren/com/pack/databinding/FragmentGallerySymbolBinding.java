/*
 * Binds the fragment_gallery_symbol layout, whose RelativeLayout root holds a CardView, a
 * VerticalTabLayout, a TextView and a ViewPager2. inflate passes the unattached root to bind,
 * which requires all four children and builds the binding only when each is found, otherwise
 * throwing with the id of the first gap.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.accordion.mockup.R;

import q.rorbin.verticaltablayout.VerticalTabLayout;

public final class FragmentGallerySymbolBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView groupCard;

  @NonNull
  public final VerticalTabLayout tabLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ViewPager2 logoPager;

  private FragmentGallerySymbolBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView groupCard, @NonNull VerticalTabLayout tabLayout,
      @NonNull TextView titleText, @NonNull ViewPager2 logoPager) {
    this.rootView = rootView;
    this.groupCard = groupCard;
    this.tabLayout = tabLayout;
    this.titleText = titleText;
    this.logoPager = logoPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGallerySymbolBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGallerySymbolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false attach flag keeps root as the layout's top view; the parent, if any, only informs
    // its layout parameters until the addView below.
    View root = inflater.inflate(R.layout.fragment_gallery_symbol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGallerySymbolBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be named in the error.
    int id;
    missingId: {
      // Three ids here use underscores and vpLogo uses camel case; each must match the layout's
      // spelling exactly or findViewById returns null and bind throws.
      id = R.id.cv_group;
      CardView groupCard = rootView.findViewById(id);
      if (groupCard == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      VerticalTabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.vpLogo;
      ViewPager2 logoPager = rootView.findViewById(id);
      if (logoPager == null) {
        break missingId;
      }

      // A root of any class other than RelativeLayout would throw ClassCastException at this cast.
      return new FragmentGallerySymbolBinding((RelativeLayout) rootView, groupCard, tabLayout,
          titleText, logoPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
