/*
 * Binds the views of the help dialog layout. inflate builds the layout and hands its root to bind.
 * bind looks up each required child by id and wraps them, failing with the name of the first id it
 * cannot find. Callers then reach the views through the public fields and getRoot.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

/**
 * Holds the views of dialog_help_unlocktime. The root must be a LinearLayout, or bind throws
 * ClassCastException.
 */
public final class DialogHelpUnlocktimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout guideContainer;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView guideImage;

  /**
   * The constructor is private, so instances come only from bind, after every view has been found.
   */
  private DialogHelpUnlocktimeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout guideContainer, @NonNull ImageView closeButton,
      @NonNull ImageView guideImage) {
    this.rootView = rootView;
    this.guideContainer = guideContainer;
    this.closeButton = closeButton;
    this.guideImage = guideImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHelpUnlocktimeBinding inflate(@NonNull LayoutInflater inflater) {
    // This shorthand passes no parent, so the root gets no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHelpUnlocktimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind always receives the layout's own root. If
    // attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_help_unlocktime, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHelpUnlocktimeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout guideContainer = rootView.findViewById(id);
      if (guideContainer == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.ivGuide;
      ImageView guideImage = rootView.findViewById(id);
      if (guideImage == null) {
        break missingId;
      }

      // Reached only when all three views were found, checked in the order container, ivClose,
      // ivGuide.
      return new DialogHelpUnlocktimeBinding((LinearLayout) rootView, guideContainer, closeButton,
          guideImage);
    }
    // For example, if ivClose is absent, id still holds R.id.ivClose and the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
