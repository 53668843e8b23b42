/*
 * Shows a slide-in panel whose 0–100 seek bar edits an opacity held as a 0–1 float and reports
 * live changes to an OpacityPanelListener. Each finished drag adds one before/after record to the
 * OpacityHistory. The history's undo and redo callbacks push the stored value back into the
 * listener and the seek bar. The constructor inflates, attaches and wires the view, but callbacks
 * only reach a listener once setListener has been called. Closing or confirming hides the panel,
 * which clears the history.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.accordion.mockup.R;

import prilaren.com.pack.databinding.PanelEditOpacityBinding;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.HistoryListener;
import prilaren.com.pack.helper.history.opacity.OpacityHistory;
import prilaren.com.pack.helper.history.opacity.OpacityState;
import prilaren.com.pack.utils.DensityUtils;
import prilaren.com.pack.utils.FontManager;
import prilaren.com.pack.utils.PanelAnimUtils;

public class OpacityPanel {
    public interface OpacityPanelListener {
        void onVisibleChanged(boolean visible);

        void onStateChanged(boolean canUndo, boolean canRedo);

        void onConfirm(boolean isConfirm);

        void onValueChanged(float newOpacity);
    }

    private OpacityHistory history;
    private PanelEditOpacityBinding binding;

    private Context context;
    private ViewGroup parent;
    private View root;

    private boolean visible;
    private OpacityPanelListener listener;

    /**
     * Last opacity in the 0–1 range, set by user drags and by setProgress; getProgress returns it.
     */
    private float progress;

    public OpacityPanel(Context context, ViewGroup parent, OpacityHistory history) {
        this.context = context;
        this.parent = parent;
        this.history = history;

        binding = PanelEditOpacityBinding.inflate(LayoutInflater.from(context), parent, false);
        root = binding.getRoot();
        parent.addView(root);
        // A click listener that does nothing makes the root consume taps, so touches on empty
        // panel space do not reach views underneath.
        root.setOnClickListener(v -> {});

        setup();
    }

    private void setup() {
        applyTypeface();
        bindListeners();
    }

    private void bindListeners() {
        // Undo and redo tell the listener first, then move the seek bar. setProgress moves the bar
        // with fromUser false, so onValueChanged is not called a second time.
        history.setHistoryListener(new HistoryListener<OpacityState>() {
            @Override
            public void onUndo(OpacityState s) {
                if (listener != null) {
                    listener.onValueChanged(s.before);
                }
                setProgress(s.before);
            }

            @Override
            public void onRedo(OpacityState s) {
                if (listener != null) {
                    listener.onValueChanged(s.after);
                }
                setProgress(s.after);
            }

            @Override
            public void onStateChanged(boolean enableUndo, boolean enableRedo) {
                if (listener != null) {
                    listener.onStateChanged(enableUndo, enableRedo);
                }
            }
        });

        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Opacity when the drag began, used as the before value of the record added when the
            // drag ends.
            float start;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic moves from setProgress stop here, so only user drags update the
                // field and notify.
                if (!fromUser) return;
                // Seek bar position maps linearly to opacity: 37 becomes 0.37, and 100 becomes
                // 1.0.
                OpacityPanel.this.progress = progress * 1.0f / 100;
                if (listener != null) {
                    listener.onValueChanged(progress * 1.0f / 100);
                }
                binding.tvValue.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                start = seekBar.getProgress() * 1.f / 100;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One record per drag, not per step: a drag from 20 through 45 to 60 records 0.2
                // to 0.6.
                history.addRecord(start, seekBar.getProgress() * 1.f / 100);
            }
        });

        binding.ivClose.setOnClickListener(v -> onCloseClick(v));
        binding.ivDone.setOnClickListener(v -> onDoneClick(v));
    }

    private RepeatToastDialog toast;

    private void applyTypeface() {
        binding.tvTitle.setTypeface(FontManager.getInstance().getTypeface());
    }

    private void onCloseClick(View view) {
        onClick(view);
    }

    private void onDoneClick(View view) {
        onClick(view);
    }

    /**
     * The toast dialog is created on first use and reused; hide dismisses it if it exists.
     */
    private void showToast(String text) {
        if (toast == null) {
            toast = new RepeatToastDialog(context);
        }
        toast.showText(text);
    }

    public float getProgress() {
        return progress;
    }

    public int getPanelHeight() {
        return DensityUtils.dp(135);
    }

    /**
     * The listener hears visible false before the slide-out starts. Clearing the history means
     * undo after reopening has nothing from the previous session.
     */
    public void hide() {
        visible = false;
        if (listener != null) {
            listener.onVisibleChanged(visible);
        }
        if (toast != null) {
            toast.dismiss();
        }
        if (history != null) {
            history.clear();
        }
        PanelAnimUtils.slideOut(root, parent.getHeight(), 0);
    }

    public boolean isShowing() {
        return visible;
    }

    /**
     * Both buttons hide the panel first and then report onConfirm, false for close and true for
     * done; other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose: {
                hide();
                if (listener != null) {
                    listener.onConfirm(false);
                }
                break;
            }
            case R.id.ivDone: {
                hide();
                if (listener != null) {
                    listener.onConfirm(true);
                }
                break;
            }
            default:
                break;
        }
    }

    public void redo() {
        // redo returning false means nothing is left to redo, and a toast is shown instead.
        if (!history.redo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    public void undo() {
        if (!history.undo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }

    public void setProgress(float progress) {
        // Truncates rather than rounds: 0.555 shows as 55 on the bar and label, while the field
        // keeps 0.555.
        binding.seekBar.setProgress((int) (progress * 100));
        binding.tvValue.setText((int) (progress * 100) + "");
        this.progress = progress;
    }

    public void setListener(OpacityPanelListener listener) {
        this.listener = listener;
    }

    public void show() {
        visible = true;
        if (listener != null) {
            listener.onVisibleChanged(visible);
            // Undo and redo are reported as enabled regardless of the history. An empty history
            // surfaces as a toast from undo or redo.
            listener.onStateChanged(true, true);
        }
        PanelAnimUtils.slideIn(root, 0, parent.getHeight());
    }
}
