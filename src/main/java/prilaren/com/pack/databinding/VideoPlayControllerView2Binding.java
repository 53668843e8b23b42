/*
 * Holds typed references to the views of the video_play_controller_view2 layout: a controller
 * area, a PlayPauseView, a SeekBar and a time TextView under a RelativeLayout root. inflate builds
 * the tree and passes it to bind, which looks up the four children in order and creates the
 * binding only if all of them exist. The fields are final and set once in the private constructor.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.PlayPauseView;

/**
 * This class holds a reference to the views in video_play_controller_view2.xml and provides direct
 * access to them.
 */
public final class VideoPlayControllerView2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final RelativeLayout controllerArea;

  @NonNull
  public final PlayPauseView playPauseBtn;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final TextView tvCurTime;

  private VideoPlayControllerView2Binding(@NonNull RelativeLayout root,
      @NonNull RelativeLayout controllerArea, @NonNull PlayPauseView playPauseBtn,
      @NonNull SeekBar seekbar, @NonNull TextView tvCurTime) {
    this.root = root;
    this.controllerArea = controllerArea;
    this.playPauseBtn = playPauseBtn;
    this.seekbar = seekbar;
    this.tvCurTime = tvCurTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static VideoPlayControllerView2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout params; attaching happens below when attachToParent is
    // true, and then parent must not be null.
    View root = inflater.inflate(R.layout.video_play_controller_view2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayControllerView2Binding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before the lookup, so a break leaves id naming the first absent
    // view and skips the later lookups.
    missingId: {
      id = R.id.controllerArea;
      RelativeLayout controllerArea = rootView.findViewById(id);
      if (controllerArea == null) {
        break missingId;
      }

      id = R.id.playPauseBtn;
      PlayPauseView playPauseBtn = rootView.findViewById(id);
      if (playPauseBtn == null) {
        break missingId;
      }

      // The search covers only rootView and its descendants, so a view with the same seekbar id
      // elsewhere on screen is never picked up here.
      id = R.id.seekbar;
      SeekBar seekbar = rootView.findViewById(id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.tvCurTime;
      TextView tvCurTime = rootView.findViewById(id);
      if (tvCurTime == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout, or this cast throws ClassCastException rather
      // than the missing-id error.
      return new VideoPlayControllerView2Binding((RelativeLayout) rootView, controllerArea,
          playPauseBtn, seekbar, tvCurTime);
    }
    // Builds a message from the full resource name of the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
