/*
 * Runs the custom-mockup editor screen. onCreate builds the preview surface and buttons, then
 * loads a template asynchronously (a user's one by id, else the first bundled entry) and hands it
 * to open on the UI thread, which builds the Previewer and the tab panels. Panels record edits
 * through pushAction; undo and redo pop an action from one stack, push it on the other and offer
 * it to every panel. finishEdit sets the confirm flag, gives a bundled template its own folder on
 * Next, releases the panels, saves and finishes.
 */
package prilaren.com.pack.activity.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.common.utils.json.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import prilaren.com.pack.activity.custom.action.EditAction;
import prilaren.com.pack.activity.custom.eraser.BaseCustomPanel;
import prilaren.com.pack.activity.custom.eraser.EraserPanel;
import prilaren.com.pack.activity.custom.panel.BlendPanel;
import prilaren.com.pack.activity.custom.panel.PlaceholderPanel;
import prilaren.com.pack.activity.custom.panel.RetouchPanel;
import prilaren.com.pack.activity.custom.panel.Wrap3dPanel;
import prilaren.com.pack.bean.CustomProject;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.template.CustomTemplateProject;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.config.DataManager;
import prilaren.com.pack.databinding.ActivityCustomMockupBinding;
import prilaren.com.pack.preview.Previewer;
import prilaren.com.pack.utils.AssetFileUtils;

/**
 * The custom-mockup editor: the template's preview on a TextureView, with five tabs on the
 * picture box (placeholder, 3D, blending, eraser, retouch), the eraser's first. The template
 * comes from the intent, else the first bundled custom template. Undo and redo move the panels'
 * actions between two stacks; back and next end the edit, next keeping it.
 */
public class MockupCustomActivity extends Activity {
    /**
     * Read with a default of -1, so a missing extra, or an id of -1, opens the bundled template.
     */
    public static final String EXTRA_TEMPLATE_ID = "templateId";
    /**
     * Asset path of a JSON list of bundled templates; only its first entry is opened.
     */
    private static final String BUNDLED_TEMPLATES = "custom/custom_templates.json";

    /**
     * Public so panels can make overlays follow the preview's pan and zoom; built in onCreate,
     * before any panel exists.
     */
    public TransformHelper transformHelper;

    private ActivityCustomMockupBinding binding;
    private TextureView textureView;
    private Previewer previewer;
    private EraserPanel eraserPanel;
    /**
     * Newest first: pushAction pushes here and clears redoActions, and moveAction pops the top of
     * one stack onto the other.
     */
    private final Deque<EditAction> undoActions = new ArrayDeque<>();
    private final Deque<EditAction> redoActions = new ArrayDeque<>();
    /**
     * Set by finishEdit before the panels are released, so onRelease can ask isEditConfirmed
     * whether to keep its work.
     */
    private boolean editConfirmed;
    /**
     * In tab order; every undo and redo is offered to each of them.
     */
    private final List<BaseCustomPanel> panels = new ArrayList<>();
    private BaseCustomPanel shownPanel;
    /**
     * Null until open runs, which is why finishEdit checks it: Back pressed while the template is
     * still loading just finishes.
     */
    private CustomTemplateProject template;
    /**
     * Whether the template is one of the user's custom templates.
     */
    private boolean saved;

    public static void start(Context context, int templateId) {
        context.startActivity(new Intent(context, MockupCustomActivity.class).putExtra(EXTRA_TEMPLATE_ID, templateId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCustomMockupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        textureView = new TextureView(this);
        // Index 0 puts the preview below the container's other children, including any overlay a
        // panel adds later.
        binding.containerView.addView(textureView, 0, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        transformHelper = new TransformHelper(textureView);

        // Undo moves the top action to the redo stack and applies it with isUndo true, so its old
        // value comes back; redo does the reverse.
        binding.btnUndo.setOnClickListener(v -> moveAction(undoActions, redoActions, true));
        binding.btnRedo.setOnClickListener(v -> moveAction(redoActions, undoActions, false));
        binding.ivBack.setOnClickListener(v -> finishEdit(false));
        binding.tvNext.setOnClickListener(v -> finishEdit(true));

        int templateId = getIntent().getIntExtra(EXTRA_TEMPLATE_ID, -1);
        if (templateId != -1) {
            // An id that is not one of the user's templates opens the bundled one. A kept one is
            // edited as a copy, so Back leaves the kept list as it was.
            DataManager.getInstance().getCustomTemplate(templateId, custom -> {
                if (custom == null) {
                    openBundled();
                } else {
                    openOnUiThread(JsonUtils.mapper.convertValue(custom, CustomTemplateProject.class), true);
                }
            });
        } else {
            openBundled();
        }
    }

    private void openBundled() {
        // The list arrives through a callback, so it is opened via openOnUiThread; it must hold at
        // least one entry.
        ConfigManager.readEntityAsync(BUNDLED_TEMPLATES, new TypeReference<List<CustomTemplateProject>>() {
        }, list -> openOnUiThread(installBundled(list.get(0)), false));
    }

    /**
     * A custom template's files live on disk, where the eraser writes its mask: the bundled one is
     * copied there the first time.
     */
    private CustomTemplateProject installBundled(CustomTemplateProject template) {
        // The asset dir ends with a separator: for a dir "a/b/" the assets of "a/b" are listed,
        // and each, say "x.png", is copied from "a/b/x.png" to getFileDir() plus "x.png".
        String assetDir = template.getAssetDir();
        // Copying only when the folder is missing leaves an earlier copy, and the mask erased into
        // it, untouched.
        if (!new File(template.getFileDir()).exists()) {
            try {
                for (String file : getAssets().list(assetDir.substring(0, assetDir.length() - 1))) {
                    AssetFileUtils.copy(assetDir + file, template.getFileDir() + file);
                }
            } catch (IOException e) {
                // The template then opens from the assets, without a mask to erase into.
            }
        }
        return template;
    }

    private void openOnUiThread(TemplateProject template, boolean saved) {
        // Both callers deliver a CustomTemplateProject; views may only be touched on the UI
        // thread, so open always runs there.
        runOnUiThread(() -> open((CustomTemplateProject) template, saved));
    }

    private void open(CustomTemplateProject template, boolean saved) {
        // The screen may have closed while the template loaded; nothing is built then.
        if (isFinishing()) {
            return;
        }
        this.template = template;
        this.saved = saved;
        Template.Element pictureBox = null;
        for (Template.Element element : template.getTemplate().elements) {
            if ("pictureBox".equals(element.type)) {
                pictureBox = element;
                break;
            }
        }
        // The preview keeps the template's shape, fitted and centred in its place.
        ((ConstraintLayout.LayoutParams) binding.containerView.getLayoutParams()).dimensionRatio =
                template.getTemplate().width + ":" + template.getTemplate().height;
        // Layout runs again so the new ratio sizes the preview; for a 1080 by 1350 template the
        // ratio is "1080:1350".
        binding.containerView.requestLayout();
        CustomProject project = new CustomProject(template, true);
        previewer = new Previewer(this, project, textureView);
        textureView.setSurfaceTextureListener(previewer);
        eraserPanel = new EraserPanel(this, binding, previewer, textureView, () -> {
        });
        addTab(binding.tvPlaceholder, new PlaceholderPanel(this, binding, previewer, pictureBox));
        ClipBase boxClip = project.getClipByElementId(pictureBox.elementId);
        addTab(binding.tv3d, new Wrap3dPanel(this, binding, previewer, boxClip, pictureBox));
        addTab(binding.tvBlending, new BlendPanel(this, binding, previewer, pictureBox));
        addTab(binding.tvEraser, eraserPanel);
        addTab(binding.tvRetouch, new RetouchPanel(this, binding, previewer, boxClip, template.getTemplate(), pictureBox));
        showPanel(eraserPanel);
        eraserPanel.bindTouchListeners();
        Template.Element box = pictureBox;
        // Posted so the mask loads after the pending layout pass has sized the container to the
        // template's ratio.
        binding.containerView.post(() -> eraserPanel.loadTemplateMask(template, box));
    }

    private void addTab(View tab, BaseCustomPanel panel) {
        panels.add(panel);
        panel.hide();
        tab.setOnClickListener(v -> showPanel(panel));
    }

    /**
     * One tab's panel at a time; the fingers erase only on the eraser's.
     */
    private void showPanel(BaseCustomPanel shown) {
        for (BaseCustomPanel panel : panels) {
            panel.hide();
        }
        // Only the eraser's tab gets the touch view; the others leave it gone.
        binding.touchView.setVisibility(shown == eraserPanel ? View.VISIBLE : View.GONE);
        shownPanel = shown;
        shown.show();
    }

    private void moveAction(Deque<EditAction> from, Deque<EditAction> to, boolean isUndo) {
        if (from.isEmpty()) {
            return;
        }
        EditAction action = from.pop();
        to.push(action);
        // Every panel sees the action and applies only its own: undoing a PanelValueAction sets
        // its old value, redoing sets its new value.
        for (BaseCustomPanel panel : panels) {
            panel.applyAction(action, isUndo);
        }
        // The shown tab shows the box as the step left it.
        shownPanel.show();
    }

    /**
     * Next keeps the edit as one of the user's custom templates: the bundled one is copied to a
     * folder of its own first, so the mask and the template are written there.
     */
    private void finishEdit(boolean confirmed) {
        editConfirmed = confirmed;
        // Only a bundled template needs a new home; a saved one is updated in place.
        if (confirmed && template != null && !saved) {
            Template kept = template.getTemplate();
            template = new CustomTemplateProject();
            // The id is the current time in seconds; if the folder for id 1000 exists, the loop
            // tries 1001, and so on.
            template.templateId = (int) (System.currentTimeMillis() / 1000);
            template.name = "custom_" + template.templateId;
            // A Next within the same second takes the next id whose folder is free.
            while (new File(template.getFileDir()).exists()) {
                template.name = "custom_" + ++template.templateId;
            }
            // The files are copied before fileDir is changed, since the copy reads from the old
            // folder.
            FileUtils.copyDirectory(kept.fileDir, template.getFileDir());
            kept.fileDir = template.getFileDir();
            // The new project wraps the same Template object the panels edited, so their changes
            // to its elements are kept.
            template.template = kept;
        }
        // Panels are released after fileDir is switched and before the template is saved, so their
        // last writes come before the save.
        for (BaseCustomPanel panel : panels) {
            panel.onRelease();
        }
        if (confirmed && template != null) {
            // A user template is updated in place; the new copy of a bundled one is added.
            if (saved) {
                DataManager.getInstance().updateCustomTemplate(template);
            } else {
                DataManager.getInstance().addCustomTemplate(template);
            }
        }
        finish();
    }

    /**
     * The system Back does what the screen's Back does.
     */
    @Override
    public void onBackPressed() {
        finishEdit(false);
    }

    /**
     * Any new edit empties the redo stack: after undoing a step and then editing, the undone step
     * can no longer be redone.
     */
    public void pushAction(EditAction action) {
        undoActions.push(action);
        redoActions.clear();
    }

    public boolean isEditConfirmed() {
        return editConfirmed;
    }

    public Bitmap getPreviewBitmap() {
        // The TextureView's current frame, or null while its surface is not available.
        return textureView.getBitmap();
    }
}
