/*
 * Gives typed access to ten child views of the panel_edit_eraser layout, whose root is a
 * RelativeLayout. The children are five TextViews with btnEdit ids, three ImageViews, a
 * LinearLayout and a title TextView. inflate inflates that layout and passes its root to bind.
 * bind resolves every child by id, fails at the first absent one, and hands all of them to the
 * private constructor. The fields are then fixed for the life of the binding object.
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

public final class PanelEditEraserBinding implements ViewBinding {
  /**
   * getRoot returns this as a RelativeLayout. It is the view given to bind, cast, not a copy.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The five btnEdit fields are declared as TextView. The layout views with those ids must be
   * TextView or a subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final TextView btnEditAuto;

  @NonNull
  public final TextView btnEditEraser;

  @NonNull
  public final TextView btnEditInvert;

  @NonNull
  public final TextView btnEditRestore;

  @NonNull
  public final TextView btnEditSetting;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final ImageView ivHelp;

  @NonNull
  public final LinearLayout tabSeekbar;

  @NonNull
  public final TextView tvTitle;

  private PanelEditEraserBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnEditAuto,
      @NonNull TextView btnEditEraser, @NonNull TextView btnEditInvert,
      @NonNull TextView btnEditRestore, @NonNull TextView btnEditSetting,
      @NonNull ImageView ivClose, @NonNull ImageView ivDone, @NonNull ImageView ivHelp,
      @NonNull LinearLayout tabSeekbar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnEditAuto = btnEditAuto;
    this.btnEditEraser = btnEditEraser;
    this.btnEditInvert = btnEditInvert;
    this.btnEditRestore = btnEditRestore;
    this.btnEditSetting = btnEditSetting;
    this.ivClose = ivClose;
    this.ivDone = ivDone;
    this.ivHelp = ivHelp;
    this.tabSeekbar = tabSeekbar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelEditEraserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced false here, so the root gets layout params from parent but is not yet
    // added. The explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.panel_edit_eraser, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView. The view is
    // added before binding, so a bind failure leaves it in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelEditEraserBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // Ten lookups run in this order. A null on any one jumps to the throw with id naming that
    // view, and later views are not searched.
    missingId: {
      id = R.id.btnEditAuto;
      TextView btnEditAuto = rootView.findViewById(id);
      if (btnEditAuto == null) {
        break missingId;
      }

      id = R.id.btnEditEraser;
      TextView btnEditEraser = rootView.findViewById(id);
      if (btnEditEraser == null) {
        break missingId;
      }

      id = R.id.btnEditInvert;
      TextView btnEditInvert = rootView.findViewById(id);
      if (btnEditInvert == null) {
        break missingId;
      }

      id = R.id.btnEditRestore;
      TextView btnEditRestore = rootView.findViewById(id);
      if (btnEditRestore == null) {
        break missingId;
      }

      id = R.id.btnEditSetting;
      TextView btnEditSetting = rootView.findViewById(id);
      if (btnEditSetting == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivDone;
      ImageView ivDone = rootView.findViewById(id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.ivHelp;
      ImageView ivHelp = rootView.findViewById(id);
      if (ivHelp == null) {
        break missingId;
      }

      id = R.id.tabSeekbar;
      LinearLayout tabSeekbar = rootView.findViewById(id);
      if (tabSeekbar == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all ten views exist under rootView.
      return new PanelEditEraserBinding((RelativeLayout) rootView, btnEditAuto, btnEditEraser,
          btnEditInvert, btnEditRestore, btnEditSetting, ivClose, ivDone, ivHelp, tabSeekbar,
          tvTitle);
    }
    // getResourceName returns package:type/entry form. For example, a missing ivHelp yields a
    // message ending in id/ivHelp.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
