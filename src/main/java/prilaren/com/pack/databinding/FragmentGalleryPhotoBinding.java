/*
 * Binds the fragment_gallery_photo layout, a RelativeLayout root with six required children: an
 * ImageView, two RecyclerViews, two RelativeLayouts and a TextView. inflate builds the tree
 * unattached, adds it to the parent when asked, and passes the root to bind; bind looks the
 * children up in a fixed order and stops at the first miss. No state is kept beyond the final view
 * references.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

public final class FragmentGalleryPhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView upDownImage;

  @NonNull
  public final RecyclerView fileItemList;

  @NonNull
  public final RecyclerView fileKindList;

  @NonNull
  public final RelativeLayout tabTitleLayout;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final TextView titleText;

  private FragmentGalleryPhotoBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView upDownImage, @NonNull RecyclerView fileItemList,
      @NonNull RecyclerView fileKindList, @NonNull RelativeLayout tabTitleLayout,
      @NonNull RelativeLayout topLayout, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.upDownImage = upDownImage;
    this.fileItemList = fileItemList;
    this.fileKindList = fileKindList;
    this.tabTitleLayout = tabTitleLayout;
    this.topLayout = topLayout;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for callers that will add the root themselves or use it standalone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through the inflater would return the parent instead, so it is always false and
    // the add happens below.
    View root = inflater.inflate(R.layout.fragment_gallery_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryPhotoBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be named in the error.
    int id;
    missingId: {
      // Lookups run ivUpDown, rvFileItem, rvFileKinds, tabTitle, topLayout, tvTitle; if both
      // rvFileItem and tvTitle are missing, the break at rvFileItem comes first and only it is
      // reported.
      id = R.id.ivUpDown;
      ImageView upDownImage = rootView.findViewById(id);
      if (upDownImage == null) {
        break missingId;
      }

      id = R.id.rvFileItem;
      RecyclerView fileItemList = rootView.findViewById(id);
      if (fileItemList == null) {
        break missingId;
      }

      id = R.id.rvFileKinds;
      RecyclerView fileKindList = rootView.findViewById(id);
      if (fileKindList == null) {
        break missingId;
      }

      id = R.id.tabTitle;
      RelativeLayout tabTitleLayout = rootView.findViewById(id);
      if (tabTitleLayout == null) {
        break missingId;
      }

      // topLayout and tvTitle are ids also used by other layouts here; lookups stay inside
      // rootView's subtree, so only this layout's views match.
      id = R.id.topLayout;
      RelativeLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // Here the constructor arguments follow the field order, with the root cast to
      // RelativeLayout.
      return new FragmentGalleryPhotoBinding((RelativeLayout) rootView, upDownImage, fileItemList,
          fileKindList, tabTitleLayout, topLayout, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
