/*
 * Binds the item_mockup_guide layout, whose root is a RelativeLayout, to typed fields. The fields
 * hold an image, a LinearLayout carrying the id rootView, a scroll view and two text views.
 * inflate builds the tree and hands it to bind, which finds each id in turn and either constructs
 * the binding or throws naming the first absent view.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

public final class ItemMockupGuideBinding implements ViewBinding {
  /**
   * The actual layout root, returned by getRoot. The underscore separates it from the public
   * rootView field, which holds the LinearLayout found by R.id.rootView inside the tree.
   */
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final ImageView ivImage;

  /**
   * Not the layout root; callers wanting the root view must use getRoot.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvTitle;

  private ItemMockupGuideBinding(@NonNull RelativeLayout rootView_, @NonNull ImageView ivImage,
      @NonNull LinearLayout rootView, @NonNull ScrollView scrollView, @NonNull TextView tvTip,
      @NonNull TextView tvTitle) {
    this.rootView_ = rootView_;
    this.ivImage = ivImage;
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.tvTip = tvTip;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ItemMockupGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params; attaching happens below so bind gets the RelativeLayout
    // root.
    View root = inflater.inflate(R.layout.item_mockup_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMockupGuideBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so the error below can name the missing one.
    int id;
    missingId: {
      id = R.id.ivImage;
      ImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      // Named rootView2 because the parameter already uses rootView. Since the root must be a
      // RelativeLayout and this must be a LinearLayout, a successful bind means they are different
      // views.
      id = R.id.rootView;
      LinearLayout rootView2 = rootView.findViewById(id);
      if (rootView2 == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = rootView.findViewById(id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The parameter, cast to RelativeLayout, becomes rootView_, while rootView2 becomes the
      // public rootView field.
      return new ItemMockupGuideBinding((RelativeLayout) rootView, ivImage, rootView2, scrollView,
          tvTip, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
