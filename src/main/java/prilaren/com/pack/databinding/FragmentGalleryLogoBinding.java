/*
 * Binds the fragment_gallery_logo layout, a FrameLayout root with one required
 * RecyclerViewAtViewPager2 child. Inflation hands the root to bind, which checks that single child
 * and either returns the binding or throws.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.viewpager.RecyclerViewAtViewPager2;

public final class FragmentGalleryLogoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerViewAtViewPager2 logoList;

  private FragmentGalleryLogoBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerViewAtViewPager2 logoList) {
    this.rootView = rootView;
    this.logoList = logoList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attach false keeps the returned view as the layout root; the optional addView
    // afterwards does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_gallery_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryLogoBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be named in the error.
    int id;
    missingId: {
      // With one lookup, the error path can only ever report rvLogo.
      id = R.id.rvLogo;
      RecyclerViewAtViewPager2 logoList = rootView.findViewById(id);
      if (logoList == null) {
        break missingId;
      }

      // A root other than a FrameLayout makes this cast throw ClassCastException even after the
      // lookup succeeded.
      return new FragmentGalleryLogoBinding((FrameLayout) rootView, logoList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
