/*
 * Toggles the picture box layer's visibility in the preview, with the switch icon's selected state
 * standing for visible. A click records the flip through edit, and applyValue, used for the click,
 * undo and redo alike, updates both the icon and the layer.
 */
package prilaren.com.pack.activity.custom.panel;

import com.media.composition.node.Layer;

import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.custom.eraser.BaseCustomPanel;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.databinding.ActivityCustomMockupBinding;
import prilaren.com.pack.databinding.PanelCustomPlaceholderBinding;
import prilaren.com.pack.preview.Previewer;

/**
 * The Placeholder tab: its switch shows or hides the picture box's placeholder in the preview.
 */
public class PlaceholderPanel extends BaseCustomPanel {
    private final Template.Element pictureBox;
    private PanelCustomPlaceholderBinding binding;

    public PlaceholderPanel(MockupCustomActivity activity, ActivityCustomMockupBinding activityBinding,
                            Previewer previewer, Template.Element pictureBox) {
        super(activity, activityBinding, previewer, null);
        this.pictureBox = pictureBox;
    }

    @Override
    protected void onCreateView() {
        binding = PanelCustomPlaceholderBinding.inflate(activity.getLayoutInflater(), activityBinding.tabContent, true);
        panelView = binding.getRoot();
        // The switch starts selected, meaning shown.
        binding.perspectiveSwitchIcon.setSelected(true);
        // The old value is the icon's current state and the new one its negation, so each click is
        // one undo step.
        binding.perspectiveSwitchIcon.setOnClickListener(v -> edit(v.isSelected(), !v.isSelected()));
    }

    @Override
    protected void applyValue(Object value) {
        boolean visible = (Boolean) value;
        binding.perspectiveSwitchIcon.setSelected(visible);
        Layer layer = previewer.getLayer(pictureBox.elementId);
        // Without a layer for the box only the icon changes.
        if (layer != null) {
            previewer.setLayerVisible(visible, layer);
        }
    }
}
