/*
 * Binds the layout_delete_project layout, which holds eight required views. They are close and
 * delete images, a bottom LinearLayout, a top RelativeLayout, a select tab, count and select
 * texts, and a FontTextView title. inflate builds the tree and gives its root to bind, which looks
 * the ids up in a fixed order. bind either constructs the binding or throws naming the first view
 * absent. The fields are only references; no listeners or text are set here.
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
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.FontTextView;

public final class LayoutDeleteProjectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final RelativeLayout rlTop;

  @NonNull
  public final LinearLayout tabSelect;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvSelect;

  /**
   * Typed as FontTextView, so the tvTitle view in the layout must be that class. Otherwise bind
   * fails with a ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final FontTextView tvTitle;

  private LayoutDeleteProjectBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivClose,
      @NonNull ImageView ivDelete, @NonNull LinearLayout llBottom, @NonNull RelativeLayout rlTop,
      @NonNull LinearLayout tabSelect, @NonNull TextView tvNum, @NonNull TextView tvSelect,
      @NonNull FontTextView tvTitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivDelete = ivDelete;
    this.llBottom = llBottom;
    this.rlTop = rlTop;
    this.tabSelect = tabSelect;
    this.tvNum = tvNum;
    this.tvSelect = tvSelect;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeleteProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is done below so bind receives the
    // RelativeLayout root.
    View root = inflater.inflate(R.layout.layout_delete_project, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order runs ivClose, ivDelete, llBottom, rlTop, tabSelect, tvNum, tvSelect, tvTitle. For
   * example, with tvNum and tvTitle both absent, the block exits at the sixth lookup and only
   * tvNum is named.
   */
  @NonNull
  public static LayoutDeleteProjectBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so the error below can name the missing one.
    int id;
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = rootView.findViewById(id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.llBottom;
      LinearLayout llBottom = rootView.findViewById(id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.rlTop;
      RelativeLayout rlTop = rootView.findViewById(id);
      if (rlTop == null) {
        break missingId;
      }

      id = R.id.tabSelect;
      LinearLayout tabSelect = rootView.findViewById(id);
      if (tabSelect == null) {
        break missingId;
      }

      id = R.id.tvNum;
      TextView tvNum = rootView.findViewById(id);
      if (tvNum == null) {
        break missingId;
      }

      id = R.id.tvSelect;
      TextView tvSelect = rootView.findViewById(id);
      if (tvSelect == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      FontTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // All eight lookups succeeded; the root must still be a RelativeLayout for the cast.
      return new LayoutDeleteProjectBinding((RelativeLayout) rootView, ivClose, ivDelete, llBottom,
          rlTop, tabSelect, tvNum, tvSelect, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
