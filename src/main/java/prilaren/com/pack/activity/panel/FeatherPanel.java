/*
 * Edits one integer feather value with a seek bar and reports each change to the FeatherCallback
 * as a fresh FeatherParams copy. `currentParams` is the working copy: `setParams` must be called
 * before any drag or undo, because the seek bar listener writes into it. A whole drag is recorded
 * in the FeatherSource as one before/after step. Undo and redo steps come back through the
 * HistoryListener, which restores the working copy, the seek bar and the text. `hide` clears the
 * source, so history does not survive closing the panel.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.accordion.mockup.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.databinding.PanelEditFeatherBinding;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.HistoryListener;
import prilaren.com.pack.helper.history.feather.FeatherSource;
import prilaren.com.pack.helper.history.feather.FeatherState;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.PanelAnimUtils;
import prilaren.com.pack.utils.FontManager;

public class FeatherPanel {

    public interface FeatherCallback {
        void onVisibilityChanged(boolean v);
        void onStateChanged(boolean canUndo, boolean canRedo);
        void onConfirmed(boolean confirmed);
        void onParamsChanged(FeatherParams featherParams);
    }

    private PanelEditFeatherBinding binding;
    private View rootView;
    private FeatherCallback listener;
    private String tag;
    private Context context;
    private ViewGroup parent;
    private FeatherSource source;
    /**
     * The params the panel was opened with; `setParams` uses it only to build the recorded
     * starting step when no params were given.
     */
    private FeatherParams initParams;
    private FeatherParams currentParams;
    private boolean shown;
    /**
     * Created lazily the first time undo or redo has nothing left, then reused, and dismissed in
     * `hide`.
     */
    private RepeatToastDialog toastDialog;

    public FeatherPanel(Context context, ViewGroup parent, FeatherSource source) {
        this.context = context;
        this.parent = parent;
        this.source = source;

        LayoutInflater inflater = LayoutInflater.from(context);
        binding = PanelEditFeatherBinding.inflate(inflater, parent, false);
        rootView = binding.getRoot();
        parent.addView(rootView);

        // Swallow clicks so they don't reach the views underneath the panel.
        rootView.setOnClickListener(v -> {});

        setup();
    }

    private void setup() {
        applyTypeface();
        bindListeners();
    }

    private void bindListeners() {
        source.setHistoryListener(new HistoryListener<FeatherState>() {
            @Override
            public void onUndo(FeatherState history) {
                // Copies `history.before` so that later seek bar edits mutate the panel's copy,
                // not the stored history state.
                currentParams = new FeatherParams(history.before);
                if (listener != null) listener.onParamsChanged(new FeatherParams(currentParams));

                // A programmatic `setProgress` reaches `onProgressChanged` with `fromUser` false,
                // so it neither reports again nor records a new step.
                binding.seekBar.setProgress(currentParams.feather);
                binding.tvValue.setText(String.valueOf(currentParams.feather));
            }

            @Override
            public void onRedo(FeatherState history) {
                currentParams = new FeatherParams(history.after);
                if (listener != null) listener.onParamsChanged(new FeatherParams(currentParams));

                binding.seekBar.setProgress(currentParams.feather);
                binding.tvValue.setText(String.valueOf(currentParams.feather));
            }

            @Override
            public void onStateChanged(boolean canUndo, boolean canRedo) {
                if (listener != null) listener.onStateChanged(canUndo, canRedo);
            }
        });

        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Snapshot of the params at touch-down, which becomes the "before" of the single
            // history step recorded when the touch ends.
            FeatherParams startParams;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes made from code, such as undo, redo and `setParams`, which update
                // the views themselves.
                if (!fromUser) return;

                // Mutates the working copy in place; only the copy sent to the listener and the
                // snapshots in history are separate objects.
                currentParams.feather = progress;
                if (listener != null) listener.onParamsChanged(new FeatherParams(currentParams));

                binding.tvValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startParams = new FeatherParams(currentParams);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Record the whole drag as one history step.
                source.recordChange(startParams, new FeatherParams(currentParams));
            }
        });

        binding.ivClose.setOnClickListener(this::onCloseClick);
        binding.ivDone.setOnClickListener(this::onDoneClick);
    }

    private void applyTypeface() {
        binding.tvTitle.setTypeface(FontManager.getInstance().getTypeface());
    }

    private void onCloseClick(View v) {
        onClick(v);
    }

    private void onDoneClick(View v) {
        onClick(v);
    }

    private void showToast(String text) {
        if (toastDialog == null) {
            toastDialog = new RepeatToastDialog(context);
        }
        toastDialog.showText(text);
    }

    /**
     * A fixed 135 dp converted to pixels, independent of the inflated layout's measured height.
     */
    public int getPanelHeight() {
        return DensityUtils.dp(135);
    }

    public void hide() {
        shown = false;
        if (listener != null) listener.onVisibilityChanged(false);
        if (toastDialog != null) toastDialog.dismiss();
        // History is dropped on every hide, whether the edit was confirmed or cancelled.
        if (source != null) source.clear();
        PanelAnimUtils.slideOut(rootView, parent.getHeight(),0);
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Tracking happens before `hide`, and `hide` clears history before `onConfirmed` reaches the
     * listener.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                EventTracker.track("编辑页面", String.format("编二_%s_羽化_取消", tag));
                hide();
                if (listener != null) listener.onConfirmed(false);
                break;
            case R.id.ivDone:
                EventTracker.track("编辑页面", String.format("编二_%s_羽化_确定", tag));
                hide();
                if (listener != null) listener.onConfirmed(true);
                break;
        }
    }

    /**
     * Performs no step itself; it only shows a toast when the source reports nothing to redo.
     */
    public void redo() {
        if (!source.canRedo()) showToast(context.getString(R.string.No_more_redos));
    }

    public void undo() {
        if (!source.canUndo()) showToast(context.getString(R.string.No_more_undos));
    }

    public void setCallback(FeatherCallback listener) {
        this.listener = listener;
    }

    /**
     * With null, the panel starts from the "none" params, sets a default FeatherParams as current,
     * reports it and records none → default as one undoable step. With non-null params, it copies
     * them and neither records nor reports anything. Either way the seek bar and text are then
     * synced without triggering the `fromUser` path.
     */
    public void setParams(FeatherParams params) {
        if (params == null) {
            initParams = FeatherParams.createNoneFeatherParams();
            currentParams = new FeatherParams();
            if (listener != null) listener.onParamsChanged(new FeatherParams(currentParams));

            source.recordChange(new FeatherParams(initParams), new FeatherParams(currentParams));
        } else {
            initParams = new FeatherParams(params);
            currentParams = new FeatherParams(initParams);
        }
        binding.seekBar.setProgress(currentParams.feather);
        binding.tvValue.setText(String.valueOf(currentParams.feather));
    }

    public void show() {
        shown = true;
        if (listener != null) {
            listener.onVisibilityChanged(true);
            // Reports undo and redo as both available, whatever the source's state; the source's
            // own `onStateChanged` later overrides this.
            listener.onStateChanged(true,true);
        }
        PanelAnimUtils.slideIn(rootView, 0, parent.getHeight());
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
