/*
 * Binds the dialog_edit_screenshot layout, a LinearLayout root holding a screenshot image, a VIP
 * icon, a watermark close image, two RelativeLayouts, a FrameLayout click area and two text views.
 * Both inflate overloads end in bind, which checks eight ids one after another and reuses the root
 * as contentLayout. Either all nine views are bound, or bind throws a NullPointerException that
 * names the first id it could not find. rootView and contentLayout always refer to the same
 * object.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

public final class DialogEditScreenshotBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView screenshotImage;

  @NonNull
  public final ImageView vipIconImage;

  @NonNull
  public final ImageView watermarkCloseImage;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final RelativeLayout saveLayout;

  /**
   * Refers to the same object as rootView, which bind takes directly instead of looking it up by
   * id.
   */
  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Found under tabWatermarkClick and typed as a FrameLayout. A view with that id of another class
   * causes ClassCastException in bind.
   */
  @NonNull
  public final FrameLayout watermarkTabLayout;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView saveText;

  private DialogEditScreenshotBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView screenshotImage, @NonNull ImageView vipIconImage,
      @NonNull ImageView watermarkCloseImage, @NonNull RelativeLayout containerLayout,
      @NonNull RelativeLayout saveLayout, @NonNull LinearLayout contentLayout,
      @NonNull FrameLayout watermarkTabLayout, @NonNull TextView cancelText,
      @NonNull TextView saveText) {
    this.rootView = rootView;
    this.screenshotImage = screenshotImage;
    this.vipIconImage = vipIconImage;
    this.watermarkCloseImage = watermarkCloseImage;
    this.containerLayout = containerLayout;
    this.saveLayout = saveLayout;
    this.contentLayout = contentLayout;
    this.watermarkTabLayout = watermarkTabLayout;
    this.cancelText = cancelText;
    this.saveText = saveText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditScreenshotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditScreenshotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build layout params for parent's type.
    // Attaching is done separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_edit_screenshot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditScreenshotBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order of the lookups fixes which id is reported when several are missing. For example,
    // if both iv_vip_icon and tv_save are absent, the message names iv_vip_icon.
    missingId: {
      id = R.id.iv_screenshot;
      ImageView screenshotImage = rootView.findViewById(id);
      if (screenshotImage == null) {
        break missingId;
      }

      id = R.id.iv_vip_icon;
      ImageView vipIconImage = rootView.findViewById(id);
      if (vipIconImage == null) {
        break missingId;
      }

      id = R.id.ivWatermarkClose;
      ImageView watermarkCloseImage = rootView.findViewById(id);
      if (watermarkCloseImage == null) {
        break missingId;
      }

      id = R.id.rl_container;
      RelativeLayout containerLayout = rootView.findViewById(id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.rl_save;
      RelativeLayout saveLayout = rootView.findViewById(id);
      if (saveLayout == null) {
        break missingId;
      }

      // Here id still holds rl_save's id, but nothing between this line and the next assignment
      // can break, so that id is never reported by mistake.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.tabWatermarkClick;
      FrameLayout watermarkTabLayout = rootView.findViewById(id);
      if (watermarkTabLayout == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView cancelText = rootView.findViewById(id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.tv_save;
      TextView saveText = rootView.findViewById(id);
      if (saveText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a LinearLayout.
      return new DialogEditScreenshotBinding((LinearLayout) rootView, screenshotImage, vipIconImage,
          watermarkCloseImage, containerLayout, saveLayout, contentLayout, watermarkTabLayout,
          cancelText, saveText);
    }
    // getResourceName turns the failing id into its package:type/entry name. It throws
    // Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
