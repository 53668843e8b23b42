/*
 * Binds the dialog_credits_help layout, a FrameLayout root holding an inner FrameLayout container,
 * a ScrollView and a TextView. inflate delegates to bind, which finds three children by id and
 * reuses the root itself as wrapperLayout. Because of that, rootView and wrapperLayout always
 * refer to the same object, and getRoot returns that object.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

public final class DialogCreditsHelpBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerLayout;

  /**
   * Refers to the same object as rootView. bind does no separate lookup for it.
   */
  @NonNull
  public final FrameLayout wrapperLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView contentText;

  private DialogCreditsHelpBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout containerLayout, @NonNull FrameLayout wrapperLayout,
      @NonNull ScrollView scrollView, @NonNull TextView contentText) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.wrapperLayout = wrapperLayout;
    this.scrollView = scrollView;
    this.contentText = contentText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreditsHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreditsHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching still gives the root layout params that suit parent;
    // attaching is done below and needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_credits_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreditsHelpBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout containerLayout = rootView.findViewById(id);
      if (containerLayout == null) {
        break missingId;
      }

      // No null check is needed because the root is the view passed in. The cast throws
      // ClassCastException if the root is not a FrameLayout.
      FrameLayout wrapperLayout = (FrameLayout) rootView;

      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView contentText = rootView.findViewById(id);
      if (contentText == null) {
        break missingId;
      }

      return new DialogCreditsHelpBinding((FrameLayout) rootView, containerLayout, wrapperLayout,
          scrollView, contentText);
    }
    // Reached only through a break, so id holds whichever of container, scrollView or tvContent
    // failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
