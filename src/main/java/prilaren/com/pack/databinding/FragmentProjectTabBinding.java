/*
 * Binds the fragment_project_tab layout, a RelativeLayout root with a RepeatToast and a
 * RecyclerView. inflate hands the unattached root to bind, which finds both children or throws
 * naming the first missing one.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.RepeatToast;

public final class FragmentProjectTabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RepeatToast repeatToast;

  @NonNull
  public final RecyclerView projectList;

  private FragmentProjectTabBinding(@NonNull RelativeLayout rootView,
      @NonNull RepeatToast repeatToast, @NonNull RecyclerView projectList) {
    this.rootView = rootView;
    this.repeatToast = repeatToast;
    this.projectList = projectList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProjectTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProjectTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns this layout's root; attaching through the inflater would
    // return the parent and bind would receive the wrong view.
    View root = inflater.inflate(R.layout.fragment_project_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProjectTabBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be named in the error.
    int id;
    missingId: {
      // The repeatToast id also appears in fragment_project; because the search is confined to
      // rootView's subtree, binding one layout never picks up the other's view.
      id = R.id.repeatToast;
      RepeatToast repeatToast = rootView.findViewById(id);
      if (repeatToast == null) {
        break missingId;
      }

      id = R.id.rvProject;
      RecyclerView projectList = rootView.findViewById(id);
      if (projectList == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here even though both
      // lookups passed.
      return new FragmentProjectTabBinding((RelativeLayout) rootView, repeatToast, projectList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
