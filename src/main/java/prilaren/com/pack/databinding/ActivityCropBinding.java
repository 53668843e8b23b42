/*
 * Holds typed references to the views of the activity_crop layout, so callers reach them without
 * repeated lookups. Both inflate methods build the tree from that layout and pass its root to
 * bind, which is also the entry point for a tree inflated elsewhere. bind looks up each required
 * ID in a fixed order, stops at the first one it cannot find, and throws with that ID's resource
 * name. Only when all 39 views are found does it call the private constructor, and the fields
 * never change after that.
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
import com.edmodo.cropper.CropImageView;

import prilaren.com.pack.view.RulerView;

/**
 * Implements ViewBinding, so getRoot exposes the layout root. Because the constructor is private,
 * bind is the only way to obtain an instance.
 */
public final class ActivityCropBinding implements ViewBinding {
  /**
   * This is the same View object that was passed to bind, cast to LinearLayout; a layout whose
   * root is any other class cannot produce an instance.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field holds the view found under the R.id of the same name. The NonNull annotation
   * holds because bind hands the constructor only references it has already checked against null.
   */
  @NonNull
  public final LinearLayout btn1_1;

  @NonNull
  public final LinearLayout btn16_9;

  @NonNull
  public final LinearLayout btn2_3;

  @NonNull
  public final LinearLayout btn3_2;

  @NonNull
  public final LinearLayout btn3_4;

  @NonNull
  public final LinearLayout btn4_3;

  @NonNull
  public final LinearLayout btn4_5;

  @NonNull
  public final LinearLayout btn5_4;

  @NonNull
  public final LinearLayout btn9_16;

  @NonNull
  public final LinearLayout btnFree;

  @NonNull
  public final RelativeLayout container;

  /**
   * The type comes from the com.edmodo.cropper library, so the element under this ID must be that
   * class or a subclass. bind assigns the generic findViewById result straight into this type, and
   * any other class fails there with ClassCastException.
   */
  @NonNull
  public final CropImageView cropImageView;

  @NonNull
  public final ImageView iv1_1;

  @NonNull
  public final ImageView iv16_9;

  @NonNull
  public final ImageView iv2_3;

  @NonNull
  public final ImageView iv3_2;

  @NonNull
  public final ImageView iv3_4;

  @NonNull
  public final ImageView iv4_3;

  @NonNull
  public final ImageView iv4_5;

  @NonNull
  public final ImageView iv5_4;

  @NonNull
  public final ImageView iv9_16;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final ImageView ivFree;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final FrameLayout mainContainer;

  /**
   * This field uses the project's RulerView class, and the same type rule as for cropImageView
   * applies to the element under R.id.rulerView.
   */
  @NonNull
  public final RulerView rulerView;

  @NonNull
  public final TextView tv1_1;

  @NonNull
  public final TextView tv16_9;

  @NonNull
  public final TextView tv2_3;

  @NonNull
  public final TextView tv3_2;

  @NonNull
  public final TextView tv3_4;

  @NonNull
  public final TextView tv4_3;

  @NonNull
  public final TextView tv4_5;

  @NonNull
  public final TextView tv5_4;

  @NonNull
  public final TextView tv9_16;

  @NonNull
  public final TextView tvFree;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  /**
   * Stores every argument unchanged and performs no checks of its own. It relies on bind having
   * rejected absent views, and bind is its only caller in this class.
   */
  private ActivityCropBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btn1_1,
      @NonNull LinearLayout btn16_9, @NonNull LinearLayout btn2_3, @NonNull LinearLayout btn3_2,
      @NonNull LinearLayout btn3_4, @NonNull LinearLayout btn4_3, @NonNull LinearLayout btn4_5,
      @NonNull LinearLayout btn5_4, @NonNull LinearLayout btn9_16, @NonNull LinearLayout btnFree,
      @NonNull RelativeLayout container, @NonNull CropImageView cropImageView,
      @NonNull ImageView iv1_1, @NonNull ImageView iv16_9, @NonNull ImageView iv2_3,
      @NonNull ImageView iv3_2, @NonNull ImageView iv3_4, @NonNull ImageView iv4_3,
      @NonNull ImageView iv4_5, @NonNull ImageView iv5_4, @NonNull ImageView iv9_16,
      @NonNull ImageView ivClose, @NonNull ImageView ivDone, @NonNull ImageView ivFree,
      @NonNull ImageView ivImage, @NonNull FrameLayout mainContainer, @NonNull RulerView rulerView,
      @NonNull TextView tv1_1, @NonNull TextView tv16_9, @NonNull TextView tv2_3,
      @NonNull TextView tv3_2, @NonNull TextView tv3_4, @NonNull TextView tv4_3,
      @NonNull TextView tv4_5, @NonNull TextView tv5_4, @NonNull TextView tv9_16,
      @NonNull TextView tvFree, @NonNull TextView tvTitle, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.btn1_1 = btn1_1;
    this.btn16_9 = btn16_9;
    this.btn2_3 = btn2_3;
    this.btn3_2 = btn3_2;
    this.btn3_4 = btn3_4;
    this.btn4_3 = btn4_3;
    this.btn4_5 = btn4_5;
    this.btn5_4 = btn5_4;
    this.btn9_16 = btn9_16;
    this.btnFree = btnFree;
    this.container = container;
    this.cropImageView = cropImageView;
    this.iv1_1 = iv1_1;
    this.iv16_9 = iv16_9;
    this.iv2_3 = iv2_3;
    this.iv3_2 = iv3_2;
    this.iv3_4 = iv3_4;
    this.iv4_3 = iv4_3;
    this.iv4_5 = iv4_5;
    this.iv5_4 = iv5_4;
    this.iv9_16 = iv9_16;
    this.ivClose = ivClose;
    this.ivDone = ivDone;
    this.ivFree = ivFree;
    this.ivImage = ivImage;
    this.mainContainer = mainContainer;
    this.rulerView = rulerView;
    this.tv1_1 = tv1_1;
    this.tv16_9 = tv16_9;
    this.tv2_3 = tv2_3;
    this.tv3_2 = tv3_2;
    this.tv3_4 = tv3_4;
    this.tv4_3 = tv4_3;
    this.tv4_5 = tv4_5;
    this.tv5_4 = tv5_4;
    this.tv9_16 = tv9_16;
    this.tvFree = tvFree;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  /**
   * Returns the root exactly as it was passed to bind, so after inflate(inflater, parent, true)
   * this is the view already added to parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root comes back detached and without LayoutParams
   * generated from a parent. Whoever attaches it later must supply them.
   */
  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used for LayoutParams and, only when attachToParent is true, as the container to
   * add the root to. A true flag with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root. With true it
    // would return parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_crop, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so if bind throws, the root is left attached to
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds every required ID, since findViewById also matches
   * rootView itself. The root must also be a LinearLayout, because it is cast when the instance is
   * built.
   */
  @NonNull
  public static ActivityCropBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after an early break it holds the ID of the first view
    // not found, and the message below can name it.
    int id;
    // Every break in this labeled block skips the return and lands on the throw, giving one
    // failure path for all lookups. Checks run in declaration order: if both btn1_1 and tvValue
    // are absent, only btn1_1 is reported.
    missingId: {
      id = R.id.btn1_1;
      // findViewById returns the first match in its traversal, so an ID that appears twice in the
      // layout binds to whichever view is reached first.
      LinearLayout btn1_1 = rootView.findViewById(id);
      if (btn1_1 == null) {
        break missingId;
      }

      id = R.id.btn16_9;
      LinearLayout btn16_9 = rootView.findViewById(id);
      if (btn16_9 == null) {
        break missingId;
      }

      id = R.id.btn2_3;
      LinearLayout btn2_3 = rootView.findViewById(id);
      if (btn2_3 == null) {
        break missingId;
      }

      id = R.id.btn3_2;
      LinearLayout btn3_2 = rootView.findViewById(id);
      if (btn3_2 == null) {
        break missingId;
      }

      id = R.id.btn3_4;
      LinearLayout btn3_4 = rootView.findViewById(id);
      if (btn3_4 == null) {
        break missingId;
      }

      id = R.id.btn4_3;
      LinearLayout btn4_3 = rootView.findViewById(id);
      if (btn4_3 == null) {
        break missingId;
      }

      id = R.id.btn4_5;
      LinearLayout btn4_5 = rootView.findViewById(id);
      if (btn4_5 == null) {
        break missingId;
      }

      id = R.id.btn5_4;
      LinearLayout btn5_4 = rootView.findViewById(id);
      if (btn5_4 == null) {
        break missingId;
      }

      id = R.id.btn9_16;
      LinearLayout btn9_16 = rootView.findViewById(id);
      if (btn9_16 == null) {
        break missingId;
      }

      id = R.id.btnFree;
      LinearLayout btnFree = rootView.findViewById(id);
      if (btnFree == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.cropImageView;
      CropImageView cropImageView = rootView.findViewById(id);
      if (cropImageView == null) {
        break missingId;
      }

      id = R.id.iv1_1;
      ImageView iv1_1 = rootView.findViewById(id);
      if (iv1_1 == null) {
        break missingId;
      }

      id = R.id.iv16_9;
      ImageView iv16_9 = rootView.findViewById(id);
      if (iv16_9 == null) {
        break missingId;
      }

      id = R.id.iv2_3;
      ImageView iv2_3 = rootView.findViewById(id);
      if (iv2_3 == null) {
        break missingId;
      }

      id = R.id.iv3_2;
      ImageView iv3_2 = rootView.findViewById(id);
      if (iv3_2 == null) {
        break missingId;
      }

      id = R.id.iv3_4;
      ImageView iv3_4 = rootView.findViewById(id);
      if (iv3_4 == null) {
        break missingId;
      }

      id = R.id.iv4_3;
      ImageView iv4_3 = rootView.findViewById(id);
      if (iv4_3 == null) {
        break missingId;
      }

      id = R.id.iv4_5;
      ImageView iv4_5 = rootView.findViewById(id);
      if (iv4_5 == null) {
        break missingId;
      }

      id = R.id.iv5_4;
      ImageView iv5_4 = rootView.findViewById(id);
      if (iv5_4 == null) {
        break missingId;
      }

      id = R.id.iv9_16;
      ImageView iv9_16 = rootView.findViewById(id);
      if (iv9_16 == null) {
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

      id = R.id.ivFree;
      ImageView ivFree = rootView.findViewById(id);
      if (ivFree == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      FrameLayout mainContainer = rootView.findViewById(id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.rulerView;
      RulerView rulerView = rootView.findViewById(id);
      if (rulerView == null) {
        break missingId;
      }

      id = R.id.tv1_1;
      TextView tv1_1 = rootView.findViewById(id);
      if (tv1_1 == null) {
        break missingId;
      }

      id = R.id.tv16_9;
      TextView tv16_9 = rootView.findViewById(id);
      if (tv16_9 == null) {
        break missingId;
      }

      id = R.id.tv2_3;
      TextView tv2_3 = rootView.findViewById(id);
      if (tv2_3 == null) {
        break missingId;
      }

      id = R.id.tv3_2;
      TextView tv3_2 = rootView.findViewById(id);
      if (tv3_2 == null) {
        break missingId;
      }

      id = R.id.tv3_4;
      TextView tv3_4 = rootView.findViewById(id);
      if (tv3_4 == null) {
        break missingId;
      }

      id = R.id.tv4_3;
      TextView tv4_3 = rootView.findViewById(id);
      if (tv4_3 == null) {
        break missingId;
      }

      id = R.id.tv4_5;
      TextView tv4_5 = rootView.findViewById(id);
      if (tv4_5 == null) {
        break missingId;
      }

      id = R.id.tv5_4;
      TextView tv5_4 = rootView.findViewById(id);
      if (tv5_4 == null) {
        break missingId;
      }

      id = R.id.tv9_16;
      TextView tv9_16 = rootView.findViewById(id);
      if (tv9_16 == null) {
        break missingId;
      }

      id = R.id.tvFree;
      TextView tvFree = rootView.findViewById(id);
      if (tvFree == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = rootView.findViewById(id);
      if (tvValue == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. rootView is cast here, after all child
      // checks, so a wrong root type surfaces as ClassCastException rather than as the
      // missing-view message.
      return new ActivityCropBinding((LinearLayout) rootView, btn1_1, btn16_9, btn2_3, btn3_2,
          btn3_4, btn4_3, btn4_5, btn5_4, btn9_16, btnFree, container, cropImageView, iv1_1,
          iv16_9, iv2_3, iv3_2, iv3_4, iv4_3, iv4_5, iv5_4, iv9_16, ivClose, ivDone, ivFree,
          ivImage, mainContainer, rulerView, tv1_1, tv16_9, tv2_3, tv3_2, tv3_4, tv4_3, tv4_5,
          tv5_4, tv9_16, tvFree, tvTitle, tvValue);
    }
    // getResourceName gives the package:type/entry form of the ID, so an absent tvValue is
    // reported with a name ending in id/tvValue.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces when bind is called rather than on first use of a field, and it names
    // exactly one view even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
