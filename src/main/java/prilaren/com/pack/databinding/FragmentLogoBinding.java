/*
 * Binds the fragment_logo layout, a RelativeLayout root with a LinearLayout, a WrapRecyclerView
 * and a RecyclerView. Creation always goes through bind, reached either directly or from inflate,
 * and bind throws on the first required view it cannot find instead of returning a partial
 * binding.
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

import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

public final class FragmentLogoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WrapRecyclerView logosList;

  @NonNull
  public final RecyclerView tabsList;

  @NonNull
  public final LinearLayout topTabsLayout;

  /**
   * Arguments arrive in lookup order, topTabsLayout before the two lists, which differs from the
   * field declaration order.
   */
  private FragmentLogoBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout topTabsLayout, @NonNull WrapRecyclerView logosList,
      @NonNull RecyclerView tabsList) {
    this.rootView = rootView;
    this.topTabsLayout = topTabsLayout;
    this.logosList = logosList;
    this.tabsList = tabsList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the layout's own top view; any attaching is the
    // addView call that follows, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLogoBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.ll_top_tabs;
      LinearLayout topTabsLayout = rootView.findViewById(id);
      if (topTabsLayout == null) {
        break missingId;
      }

      // rvLogos must resolve to a WrapRecyclerView; a plain RecyclerView under that id would fail
      // the assignment with ClassCastException rather than take the null branch.
      id = R.id.rvLogos;
      WrapRecyclerView logosList = rootView.findViewById(id);
      if (logosList == null) {
        break missingId;
      }

      id = R.id.rvTabs;
      RecyclerView tabsList = rootView.findViewById(id);
      if (tabsList == null) {
        break missingId;
      }

      return new FragmentLogoBinding((RelativeLayout) rootView, topTabsLayout, logosList, tabsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
