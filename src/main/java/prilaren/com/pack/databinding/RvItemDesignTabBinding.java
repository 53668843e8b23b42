/*
 * Holds typed references to the views of the rv_item_design_tab layout, a RelativeLayout root with
 * an area, icon and name inside it. inflate builds that tree and passes it to bind, which finds
 * the three children in order and throws on the first one absent.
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
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

/**
 * This class holds a reference to the views in rv_item_design_tab.xml and provides direct access
 * to them.
 */
public final class RvItemDesignTabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final RelativeLayout tabArea;

  @NonNull
  public final ImageView tabIcon;

  @NonNull
  public final TextView tabName;

  private RvItemDesignTabBinding(@NonNull RelativeLayout root, @NonNull RelativeLayout tabArea,
      @NonNull ImageView tabIcon, @NonNull TextView tabName) {
    this.root = root;
    this.tabArea = tabArea;
    this.tabIcon = tabIcon;
    this.tabName = tabName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static RvItemDesignTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the new root; attaching to parent, which must then be
    // non-null, is done by addView below.
    View root = inflater.inflate(R.layout.rv_item_design_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RvItemDesignTabBinding bind(@NonNull View rootView) {
    int id;
    // Resource ids here use underscore names, such as tab_area, while the fields use camelCase, so
    // renaming an id in the layout means changing the lookup here as well.
    missingId: {
      id = R.id.tab_area;
      RelativeLayout tabArea = rootView.findViewById(id);
      if (tabArea == null) {
        break missingId;
      }

      id = R.id.tab_icon;
      ImageView tabIcon = rootView.findViewById(id);
      if (tabIcon == null) {
        break missingId;
      }

      id = R.id.tab_name;
      TextView tabName = rootView.findViewById(id);
      if (tabName == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the root itself must be a RelativeLayout, or
      // this cast throws ClassCastException.
      return new RvItemDesignTabBinding((RelativeLayout) rootView, tabArea, tabIcon, tabName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException carries the full resource name of the first absent view, for example
    // the tab_name entry when only the name view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
