/*
 * Holds typed references to the views of the panel_template_mockup layout: two RecyclerViews and
 * an ImageView under a LinearLayout root. inflate builds the tree and passes it to bind, which
 * looks up each child in order and builds the binding only when all three exist.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

/**
 * This class holds a reference to the views in panel_template_mockup.xml and provides direct access
 * to them.
 */
public final class PanelTemplateMockupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final RecyclerView rvTab;

  @NonNull
  public final RecyclerView rvTemplate;

  @NonNull
  public final ImageView tabBack;

  private PanelTemplateMockupBinding(@NonNull LinearLayout root, @NonNull RecyclerView rvTab,
      @NonNull RecyclerView rvTemplate, @NonNull ImageView tabBack) {
    this.root = root;
    this.rvTab = rvTab;
    this.rvTemplate = rvTemplate;
    this.tabBack = tabBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PanelTemplateMockupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; it is attached below when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.panel_template_mockup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelTemplateMockupBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so a break leaves it naming the first absent view; with rvTab
    // absent, rvTemplate and tabBack are not searched.
    missingId: {
      id = R.id.rvTab;
      RecyclerView rvTab = rootView.findViewById(id);
      if (rvTab == null) {
        break missingId;
      }

      id = R.id.rvTemplate;
      RecyclerView rvTemplate = rootView.findViewById(id);
      if (rvTemplate == null) {
        break missingId;
      }

      id = R.id.tabBack;
      ImageView tabBack = rootView.findViewById(id);
      if (tabBack == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new PanelTemplateMockupBinding((LinearLayout) rootView, rvTab, rvTemplate, tabBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // An absent view is reported by its full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
