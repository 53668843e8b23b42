/*
 * A full-screen overlay for a multi-select delete mode. show() creates it and adds it over the
 * activity's android.R.id.content, and dismiss() removes it. State flows out through
 * DeleteListener: onSelectAllChanged(true) on show and onSelectAllChanged(false) on dismiss,
 * onSelectAllToggled when the select tab is tapped, and onDelete only while the delete icon is
 * marked selected. The caller is expected to feed the selection count back in through
 * setSelectedNum, which toggles that icon. The select-all state itself lives in the selected flag
 * of tabSelect.
 */
package prilaren.com.pack.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.accordion.mockup.R;

import prilaren.com.pack.databinding.LayoutDeleteProjectBinding;

public class DeleteProjectView extends FrameLayout {

    private DeleteListener listener;
    private boolean shown;
    private ViewGroup container;
    private LayoutDeleteProjectBinding binding;
    private int projectType;

    public DeleteProjectView(@NonNull Context context) {
        this(context, null);
    }

    public DeleteProjectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void updateTitle(){
        if(binding == null){
            return;
        }
        // 1001: design projects
        if (projectType == 1001) {
            binding.tvTitle.setText(R.string.DESIGN);
        } else {
            binding.tvTitle.setText(R.string.MOCKUPS_Tab);
        }
    }


    private void initViews() {
        binding = LayoutDeleteProjectBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.tabSelect.setOnClickListener(this::onSelectAllClick);
        binding.ivClose.setOnClickListener(this::onCloseClick);
        binding.ivDelete.setOnClickListener(this::onDeleteClick);
        // Both empty listeners make these bars clickable, so taps on them are consumed instead of
        // reaching the content underneath the overlay.
        binding.llBottom.setOnClickListener(v -> {
        });
        binding.rlTop.setOnClickListener(v -> {

        });
    }

    private void onSelectAllClick(View v) {
        // The tab is flipped first and its new state is then reported, so the listener always
        // receives the state after the tap.
        setSelectAll(!binding.tabSelect.isSelected());
        if (listener != null) {
            listener.onSelectAllToggled(binding.tabSelect.isSelected());
        }
    }

    private void onCloseClick(View v) {
        if (listener != null) {
            listener.onClose();
        }
    }

    private void onDeleteClick(View view){
        // The delete icon's selected flag is set only by setSelectedNum when the count is above
        // zero, so a tap with nothing selected is ignored.
        if(view.isSelected() && listener != null){
            listener.onDelete();
        }
    }

    public static DeleteProjectView show(Activity activity, DeleteListener listener) {
        // Returns null without touching the window when the activity is gone or closing, so
        // callers must handle a null result.
        if (activity == null || activity.isDestroyed() || activity.isFinishing() || activity.getWindow() == null) {
            return null;
        }
        try {
            ViewGroup viewContainer = activity.findViewById(android.R.id.content);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            DeleteProjectView view = new DeleteProjectView(activity);
            view.listener = listener;
            if(listener != null) {
                // The listener hears onSelectAllChanged(true) before the view is attached to the
                // content container.
                listener.onSelectAllChanged(true);
            }
            view.shown = true;
            view.container = viewContainer;

            viewContainer.addView(view, params);
            return view;
        } catch (Exception e) {
            // Any failure while adding the overlay is logged and results in null, the same as the
            // guard above.
            e.printStackTrace();
        }
        return null;
    }

    public void dismiss(Activity activity) {
        // The listener is notified and cleared, and shown is reset, even when the activity is
        // already finishing. In that case the view is simply not removed from its container.
        if(listener != null) {
            listener.onSelectAllChanged(false);
        }
        listener = null;
        shown = false;
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (container != null) {
            container.removeView(this);
        }
    }

    public boolean isShowing() {
        return shown;
    }

    public void setSelectAll(boolean selectAll) {
        binding.tabSelect.setSelected(selectAll);
        // The label names the action the next tap will perform: an unselected tab shows "select
        // all", and a selected tab shows "unselect all".
        if (!selectAll) {
            binding.tvSelect.setText(R.string.select_all);
        } else {
            binding.tvSelect.setText(R.string.Unselect_all);
        }
    }

    public void setSelectedState(boolean selectedState){
        // The argument is inverted. For example, true leaves the tab unselected with the "select
        // all" label, and false selects the tab.
        setSelectAll(!selectedState);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is dropped on detach so that no callbacks reach a caller once the overlay
        // has left the window.
        listener = null;
    }

    public void setProjectType(int projectType) {
        this.projectType = projectType;
        updateTitle();
    }

    public void setSelectedNum(int num){
        if(binding == null){
            return;
        }
        binding.tvNum.setText(getContext().getString(R.string.selected_num, num));
        binding.ivDelete.setSelected(num > 0);
    }

    public interface DeleteListener {
        void onClose();

        void onDelete();

        void onSelectAllChanged(boolean selectAll);

        void onSelectAllToggled(boolean selectedAll);
    }

}
