/*
 * Holds typed references to the 18 views of the activity_custom_mockup layout, whose root is a
 * RelativeLayout. inflate builds the tree from that layout and passes its root to bind. bind
 * checks each ID in order, throws naming the first one it cannot find, and otherwise calls the
 * private constructor with every reference. Several fields use project view classes (MagnifyView,
 * MockupCustomTipsView, TouchPointView, FontTextView), so the layout must declare those classes or
 * their subclasses under these IDs.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.FontTextView;
import prilaren.com.pack.view.MagnifyView;
import prilaren.com.pack.view.MockupCustomTipsView;
import prilaren.com.pack.view.TouchPointView;

public final class ActivityCustomMockupBinding implements ViewBinding {
  /**
   * This is the view passed to bind, cast to RelativeLayout, and getRoot returns this same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final ImageView btnRedo;

  @NonNull
  public final ImageView btnUndo;

  @NonNull
  public final RelativeLayout containerUndo;

  @NonNull
  public final RelativeLayout containerView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final MagnifyView magnifyView;

  @NonNull
  public final RelativeLayout tabContent;

  @NonNull
  public final RelativeLayout tabFunction;

  @NonNull
  public final MockupCustomTipsView tipsView;

  @NonNull
  public final TouchPointView touchView;

  @NonNull
  public final TextView tv3d;

  @NonNull
  public final TextView tvBlending;

  @NonNull
  public final TextView tvEraser;

  /**
   * Declared as FontTextView rather than TextView. bind assigns the lookup straight into this
   * type, so a plain TextView under tvNext would throw ClassCastException.
   */
  @NonNull
  public final FontTextView tvNext;

  @NonNull
  public final TextView tvPlaceholder;

  @NonNull
  public final TextView tvRetouch;

  /**
   * Typed only as View, so any view class under vEditBg satisfies bind, but only View methods are
   * available without a cast.
   */
  @NonNull
  public final View vEditBg;

  /**
   * Private and free of checks: bind is the only path that creates an instance, and it passes only
   * non-null lookups, which keeps the field annotations true.
   */
  private ActivityCustomMockupBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bottomBar, @NonNull ImageView btnRedo, @NonNull ImageView btnUndo,
      @NonNull RelativeLayout containerUndo, @NonNull RelativeLayout containerView,
      @NonNull ImageView ivBack, @NonNull MagnifyView magnifyView,
      @NonNull RelativeLayout tabContent, @NonNull RelativeLayout tabFunction,
      @NonNull MockupCustomTipsView tipsView, @NonNull TouchPointView touchView,
      @NonNull TextView tv3d, @NonNull TextView tvBlending, @NonNull TextView tvEraser,
      @NonNull FontTextView tvNext, @NonNull TextView tvPlaceholder, @NonNull TextView tvRetouch,
      @NonNull View vEditBg) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnRedo = btnRedo;
    this.btnUndo = btnUndo;
    this.containerUndo = containerUndo;
    this.containerView = containerView;
    this.ivBack = ivBack;
    this.magnifyView = magnifyView;
    this.tabContent = tabContent;
    this.tabFunction = tabFunction;
    this.tipsView = tipsView;
    this.touchView = touchView;
    this.tv3d = tv3d;
    this.tvBlending = tvBlending;
    this.tvEraser = tvEraser;
    this.tvNext = tvNext;
    this.tvPlaceholder = tvPlaceholder;
    this.tvRetouch = tvRetouch;
    this.vEditBg = vEditBg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and false, so the root comes back detached and without LayoutParams derived
   * from a parent.
   */
  @NonNull
  public static ActivityCustomMockupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because addView is called on it directly, after
   * inflation and before bind.
   */
  @NonNull
  public static ActivityCustomMockupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so that inflate returns the layout root itself; parent only
    // supplies LayoutParams.
    View root = inflater.inflate(R.layout.activity_custom_mockup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomMockupBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress. If tipsView is absent, for example, the block breaks
    // there, the later IDs are never searched, and the message names tipsView.
    int id;
    missingId: {
      id = R.id.bottomBar;
      FrameLayout bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnRedo;
      ImageView btnRedo = rootView.findViewById(id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btnUndo;
      ImageView btnUndo = rootView.findViewById(id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.containerUndo;
      RelativeLayout containerUndo = rootView.findViewById(id);
      if (containerUndo == null) {
        break missingId;
      }

      id = R.id.containerView;
      RelativeLayout containerView = rootView.findViewById(id);
      if (containerView == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.magnifyView;
      MagnifyView magnifyView = rootView.findViewById(id);
      if (magnifyView == null) {
        break missingId;
      }

      id = R.id.tabContent;
      RelativeLayout tabContent = rootView.findViewById(id);
      if (tabContent == null) {
        break missingId;
      }

      id = R.id.tabFunction;
      RelativeLayout tabFunction = rootView.findViewById(id);
      if (tabFunction == null) {
        break missingId;
      }

      id = R.id.tipsView;
      MockupCustomTipsView tipsView = rootView.findViewById(id);
      if (tipsView == null) {
        break missingId;
      }

      id = R.id.touchView;
      TouchPointView touchView = rootView.findViewById(id);
      if (touchView == null) {
        break missingId;
      }

      id = R.id.tv3d;
      TextView tv3d = rootView.findViewById(id);
      if (tv3d == null) {
        break missingId;
      }

      id = R.id.tvBlending;
      TextView tvBlending = rootView.findViewById(id);
      if (tvBlending == null) {
        break missingId;
      }

      id = R.id.tvEraser;
      TextView tvEraser = rootView.findViewById(id);
      if (tvEraser == null) {
        break missingId;
      }

      id = R.id.tvNext;
      FontTextView tvNext = rootView.findViewById(id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tvPlaceholder;
      TextView tvPlaceholder = rootView.findViewById(id);
      if (tvPlaceholder == null) {
        break missingId;
      }

      id = R.id.tvRetouch;
      TextView tvRetouch = rootView.findViewById(id);
      if (tvRetouch == null) {
        break missingId;
      }

      id = R.id.vEditBg;
      View vEditBg = rootView.findViewById(id);
      if (vEditBg == null) {
        break missingId;
      }

      // Reached only after all 18 lookups succeed. A root that is not a RelativeLayout fails here
      // with ClassCastException instead of the missing-view message.
      return new ActivityCustomMockupBinding((RelativeLayout) rootView, bottomBar, btnRedo,
          btnUndo, containerUndo, containerView, ivBack, magnifyView, tabContent, tabFunction,
          tipsView, touchView, tv3d, tvBlending, tvEraser, tvNext, tvPlaceholder, tvRetouch,
          vEditBg);
    }
    // Converts the numeric ID into its package:type/entry name, so the exception text identifies
    // the view by its layout name rather than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
