/*
 * Binds the fragment_gallery_design layout, whose LinearLayout root holds a RecyclerView and a
 * RelativeLayout. Inflating and binding follow one path: inflate builds the tree without
 * attaching, optionally adds it to the parent, then bind resolves both children by id and either
 * returns the binding or throws naming the absent view.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

public final class FragmentGalleryDesignBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView logosList;

  @NonNull
  public final RelativeLayout topLayout;

  private FragmentGalleryDesignBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView logosList, @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.logosList = logosList;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryDesignBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without layout parameters from a container, so a container
    // that adds it later supplies its own defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryDesignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_gallery_design, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryDesignBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be named in the error.
    int id;
    missingId: {
      // Only rootView and its descendants are searched, so the same id in another layout on screen
      // cannot satisfy this lookup.
      id = R.id.rvLogos;
      RecyclerView logosList = rootView.findViewById(id);
      if (logosList == null) {
        break missingId;
      }

      id = R.id.topLayout;
      RelativeLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a LinearLayout.
      return new FragmentGalleryDesignBinding((LinearLayout) rootView, logosList, topLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
