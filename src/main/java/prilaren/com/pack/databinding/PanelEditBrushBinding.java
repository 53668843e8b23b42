/*
 * Holds typed references to the views of the panel_edit_brush layout: a LinearLayout root with
 * close, done and eraser images, two RecyclerViews, two SeekBars, a LinearLayout tab and a
 * FontTextView title. inflate builds the view tree and hands its root to bind. bind looks up each
 * child by id and passes them all to the private constructor, so every instance comes from bind.
 * Callers then read the public final fields, which are set once and never reassigned.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

import prilaren.com.pack.view.FontTextView;

public final class PanelEditBrushBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final ImageView ivEraser;

  @NonNull
  public final RecyclerView rvGroups;

  @NonNull
  public final RecyclerView rvList;

  /**
   * Bound to R.id.seekbar1, and seekBar2 to R.id.seekbar2. The ids are lower case while the fields
   * are not, so a layout rename must follow the id.
   */
  @NonNull
  public final SeekBar seekBar1;

  @NonNull
  public final SeekBar seekBar2;

  @NonNull
  public final LinearLayout tabBrushList;

  @NonNull
  public final FontTextView tvTitle;

  private PanelEditBrushBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose,
      @NonNull ImageView ivDone, @NonNull ImageView ivEraser, @NonNull RecyclerView rvGroups,
      @NonNull RecyclerView rvList, @NonNull SeekBar seekBar1, @NonNull SeekBar seekBar2,
      @NonNull LinearLayout tabBrushList, @NonNull FontTextView tvTitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivDone = ivDone;
    this.ivEraser = ivEraser;
    this.rvGroups = rvGroups;
    this.rvList = rvList;
    this.seekBar1 = seekBar1;
    this.seekBar2 = seekBar2;
    this.tabBrushList = tabBrushList;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelEditBrushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // parent without adding it. With a null parent, the root's layout attributes are not applied.
    View root = inflater.inflate(R.layout.panel_edit_brush, parent, false);
    // When true, parent must be non-null. The view is added before bind runs, so a failing bind
    // leaves it attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelEditBrushBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // Each lookup sets id before breaking out on null. The first missing view in this order is the
    // one reported, even if later ones are also absent.
    missingId: {
      id = R.id.ivClose;
      // findViewById searches rootView and its descendants. The result is cast to the declared
      // type, so a view with this id but another class throws ClassCastException.
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivDone;
      ImageView ivDone = rootView.findViewById(id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.ivEraser;
      ImageView ivEraser = rootView.findViewById(id);
      if (ivEraser == null) {
        break missingId;
      }

      id = R.id.rvGroups;
      RecyclerView rvGroups = rootView.findViewById(id);
      if (rvGroups == null) {
        break missingId;
      }

      id = R.id.rvList;
      RecyclerView rvList = rootView.findViewById(id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.seekbar1;
      SeekBar seekBar1 = rootView.findViewById(id);
      if (seekBar1 == null) {
        break missingId;
      }

      id = R.id.seekbar2;
      SeekBar seekBar2 = rootView.findViewById(id);
      if (seekBar2 == null) {
        break missingId;
      }

      id = R.id.tabBrushList;
      LinearLayout tabBrushList = rootView.findViewById(id);
      if (tabBrushList == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      FontTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all nine views were found. The cast requires the layout root to be a
      // LinearLayout.
      return new PanelEditBrushBinding((LinearLayout) rootView, ivClose, ivDone, ivEraser, rvGroups,
          rvList, seekBar1, seekBar2, tabBrushList, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
