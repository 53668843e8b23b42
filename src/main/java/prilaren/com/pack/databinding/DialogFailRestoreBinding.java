/*
 * Binds the dialog_fail_restore layout, a RelativeLayout root holding four image controls, a
 * RelativeLayout content area, two LinearLayouts and a ViewPager. Both inflate overloads pass the
 * new root to bind. bind looks up all eight children by id, none of them taken from the root
 * itself. A binding is returned only when every lookup succeeds, and otherwise the first missing
 * id is reported in a NullPointerException.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.accordion.mockup.R;

public final class DialogFailRestoreBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared as an ImageView despite the name, so code using it has only ImageView and View
   * methods. The same holds for lastButton and nextButton.
   */
  @NonNull
  public final ImageView doneButton;

  @NonNull
  public final ImageView lastButton;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final ImageView closeImage;

  /**
   * Unlike the other fields, this is a child found under tabContent, a different object from
   * rootView.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final LinearLayout pageLayout;

  @NonNull
  public final LinearLayout titleLayout;

  /**
   * Found under vpShow; bind checks it last, so a missing pager is reported only when the seven
   * views before it all exist.
   */
  @NonNull
  public final ViewPager viewPager;

  private DialogFailRestoreBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView doneButton, @NonNull ImageView lastButton,
      @NonNull ImageView nextButton, @NonNull ImageView closeImage,
      @NonNull RelativeLayout contentLayout, @NonNull LinearLayout pageLayout,
      @NonNull LinearLayout titleLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.lastButton = lastButton;
    this.nextButton = nextButton;
    this.closeImage = closeImage;
    this.contentLayout = contentLayout;
    this.pageLayout = pageLayout;
    this.titleLayout = titleLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFailRestoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFailRestoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params matching parent's
    // type. When attachToParent is true, the next lines add it, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_fail_restore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFailRestoreBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The checks run from btnDone to vpShow, and id always holds the one being tested. So if
    // btnNext and tabTitle are both missing, the message names btnNext.
    missingId: {
      id = R.id.btnDone;
      ImageView doneButton = rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.btnLast;
      ImageView lastButton = rootView.findViewById(id);
      if (lastButton == null) {
        break missingId;
      }

      id = R.id.btnNext;
      ImageView nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView closeImage = rootView.findViewById(id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.tabContent;
      RelativeLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.tabPage;
      LinearLayout pageLayout = rootView.findViewById(id);
      if (pageLayout == null) {
        break missingId;
      }

      id = R.id.tabTitle;
      LinearLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.vpShow;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
      return new DialogFailRestoreBinding((RelativeLayout) rootView, doneButton, lastButton,
          nextButton, closeImage, contentLayout, pageLayout, titleLayout, viewPager);
    }
    // id holds the lookup that broke out of the block, and getResourceName makes it a readable
    // package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
