/*
 * Edits the picture box's replace offset and blend mode as one two-element array, offset string
 * then mode, built by state and set by applyValue. The On and Off options record a change at once;
 * the sliders apply their offset live while dragging and record the whole drag as one undo step
 * from the touch start. showValue maps the box's offset back onto slider positions around 50.
 */
package prilaren.com.pack.activity.custom.panel;

import android.widget.SeekBar;

import com.weltetec.blend.BlendMode;

import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.custom.eraser.BaseCustomPanel;
import prilaren.com.pack.bean.CGPointF;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.databinding.ActivityCustomMockupBinding;
import prilaren.com.pack.databinding.PanelCustomBlendBinding;
import prilaren.com.pack.preview.Previewer;

/**
 * The Blending tab: On blends the picture box into the template (its own mode, else multiply),
 * Off draws it plainly; the X and Y sliders shift the box's image by up to half the box each way.
 */
public class BlendPanel extends BaseCustomPanel {
    private final Template.Element pictureBox;
    private final BlendMode onMode;
    private PanelCustomBlendBinding binding;
    private Object[] trackedFrom;

    public BlendPanel(MockupCustomActivity activity, ActivityCustomMockupBinding activityBinding,
                      Previewer previewer, Template.Element pictureBox) {
        super(activity, activityBinding, previewer, null);
        this.pictureBox = pictureBox;
        // Fixed at construction, so turning Off and then On restores the box's original mode.
        onMode = pictureBox.blendMode != null ? pictureBox.blendMode : BlendMode.MULTIPLY;
        // Called here, not in onCreateView, because pictureBox is only set once the base
        // constructor returns.
        showValue(state());
    }

    @Override
    protected void onCreateView() {
        binding = PanelCustomBlendBinding.inflate(activity.getLayoutInflater(), activityBinding.tabContent, true);
        panelView = binding.getRoot();
        binding.onOption.setOnClickListener(v -> edit(state(), new Object[]{pictureBox.replaceOffset, onMode}));
        binding.offOption.setOnClickListener(v -> edit(state(), new Object[]{pictureBox.replaceOffset, null}));
        SeekBar.OnSeekBarChangeListener offsetListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only finger moves count: showValue's setProgress calls arrive with fromUser
                // false, so they do not re-apply.
                if (fromUser) {
                    // Progress 50 is no shift; with w 200, X progress 75 gives (75 - 50) * 200 /
                    // 100 = 50. The mode is kept, and nothing is recorded until the drag ends.
                    applyValue(new Object[]{"{" + (binding.functionXBar.getProgress() - 50) * pictureBox.w / 100
                            + ", " + (binding.functionYBar.getProgress() - 50) * pictureBox.h / 100 + "}", pictureBox.blendMode});
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                trackedFrom = state();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The drag is already applied, so edit re-applies the same state; a drag that ends
                // where it began records nothing.
                edit(trackedFrom, state());
            }
        };
        binding.functionXBar.setOnSeekBarChangeListener(offsetListener);
        binding.functionYBar.setOnSeekBarChangeListener(offsetListener);
    }

    /**
     * The box's replace offset and blend mode.
     */
    private Object[] state() {
        return new Object[]{pictureBox.replaceOffset, pictureBox.blendMode};
    }

    @Override
    protected void applyValue(Object value) {
        Object[] state = (Object[]) value;
        pictureBox.replaceOffset = (String) state[0];
        pictureBox.blendMode = (BlendMode) state[1];
        showValue(state);
        previewer.updateElement(pictureBox);
    }

    private void showValue(Object[] state) {
        // Read back from the box, so applyValue must set the fields before this runs.
        CGPointF offset = pictureBox.replaceOffsetPF(true);
        // The inverse of the drag mapping: offset 50 with w 200 gives 50 * 100 / 200 + 50 = 75.
        binding.functionXBar.setProgress(Math.round(offset.x * 100 / pictureBox.w + 50));
        binding.functionYBar.setProgress(Math.round(offset.y * 100 / pictureBox.h + 50));
        binding.onOption.setSelected(state[1] != null);
        binding.offOption.setSelected(state[1] == null);
    }
}
