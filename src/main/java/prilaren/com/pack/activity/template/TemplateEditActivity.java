/*
 * Runs the template editing screen. onCreate wires the buttons and the undo manager and looks up
 * the template by id, falling back to the first template of the first group; open then builds the
 * project, the previewer and both panels on the UI thread. Edits made in the previewer come back
 * through recordChange, pickColor and the crop callbacks, which turn them into commands on the
 * shared TemplateUndoManager singleton. Undo and redo call the undoRedo methods, which replay a
 * command's old or new clip through the previewer. lockEdits keeps undo, redo and the template
 * list off while a crop is open or a template rebuild is pending.
 */
package prilaren.com.pack.activity.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SizeF;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.accordion.mockup.R;
import com.media.composition.layer.ImageLayer;
import com.prilaren.vavcomposition.utils.entity.MatrixCropInfo;
import com.prilaren.vavcomposition.utils.entity.Rectangle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.activity.panel.CropPanel;
import prilaren.com.pack.activity.panel.TemplatePanel;
import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.config.DataManager;
import prilaren.com.pack.helper.TemplateHelper;
import prilaren.com.pack.helper.history.ClipCommand;
import prilaren.com.pack.helper.history.ColorCommand;
import prilaren.com.pack.helper.history.TemplateCommand;
import prilaren.com.pack.helper.history.TemplateEditor;
import prilaren.com.pack.helper.history.TemplateUndoManager;
import prilaren.com.pack.preview.Previewer2;
import prilaren.com.pack.utils.BitmapUtils;
import prilaren.com.pack.utils.ImagePickUtils;
import prilaren.com.pack.utils.Triple;
import prilaren.com.pack.view.LineAssistView;
import prilaren.com.pack.view.colorPicker.ColorPickerDialog;
import prilaren.com.pack.view.sticker.OkStickersLayout;
import prilaren.com.pack.view.sticker.StickerView;

/**
 * The template editor: a project made from a template, shown by Previewer2 on a TextureView with
 * the sticker views over it, the template picker below and the crop panel for mesh pictures.
 * Changes are recorded in TemplateUndoManager, which puts them back through this activity.
 */
public class TemplateEditActivity extends Activity implements Previewer2.PreviewListener, TemplateEditor,
        TemplatePanel.TemplatePanelListener, CropPanel.CropCallback {
    /**
     * Intent extra holding the template id; a missing extra reads as -1, which falls through to
     * the default template.
     */
    public static final String EXTRA_TEMPLATE_ID = "templateId";
    /**
     * Request code matched in onActivityResult for the box picture picker.
     */
    private static final int REQUEST_IMAGE = 1;

    private TextureView textureView;
    private OkStickersLayout stickersLayout;
    private View btnUndo;
    private View btnRedo;
    private View btnColor;
    private ViewGroup panelContainer;
    private Project project;
    private TemplateProject template;
    private Previewer2 previewer;
    private TemplatePanel templatePanel;
    private CropPanel cropPanel;
    /**
     * The mesh picture being cropped and its clip before the crop.
     */
    private StickerView cropView;
    private ClipBase cropOldClip;
    /**
     * The box that the image picker fills.
     */
    private StickerView pickView;
    /**
     * Where each deleted sticker stood in the sticker group, by clip id, so that undo puts it back
     * there.
     */
    private final Map<Integer, Integer> deletedIndex = new HashMap<>();

    public static void start(Context context, int templateId) {
        context.startActivity(new Intent(context, TemplateEditActivity.class).putExtra(EXTRA_TEMPLATE_ID, templateId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_edit);
        textureView = findViewById(R.id.textureView);
        stickersLayout = findViewById(R.id.stickersLayout);
        btnUndo = findViewById(R.id.btnUndo);
        btnRedo = findViewById(R.id.btnRedo);
        btnColor = findViewById(R.id.btnColor);
        btnColor.setOnClickListener(v -> pickColor());
        panelContainer = findViewById(R.id.panelContainer);

        // Clearing first drops commands left by an earlier editor, and setting editor routes undo
        // and redo into this activity; the buttons start disabled because the history is empty.
        TemplateUndoManager.getInstance().clear();
        TemplateUndoManager.getInstance().editor = this;
        onHistoryStateChanged(false, false);
        btnUndo.setOnClickListener(v -> TemplateUndoManager.getInstance().undo());
        btnRedo.setOnClickListener(v -> TemplateUndoManager.getInstance().redo());

        int templateId = getIntent().getIntExtra(EXTRA_TEMPLATE_ID, -1);
        // Both paths post open back with runOnUiThread because open builds views; a null result
        // falls back to the first template of the first group.
        ConfigManager.getInstance().findTemplateById(templateId, template -> {
            if (template != null) {
                runOnUiThread(() -> open(template));
            } else {
                ConfigManager.getInstance().getTemplateGroups(groups ->
                        runOnUiThread(() -> open(groups.get(0).templates.get(0))));
            }
        });
    }

    private void open(TemplateProject template) {
        // The lookup can answer after the user has left, and then no project or views are built.
        if (isFinishing()) {
            return;
        }
        this.template = template;
        project = DataManager.getInstance().createProject(template);
        // The previewer is also the texture's surface listener, so it learns of the surface
        // itself; stickers are drawn into stickersLayout.
        previewer = new Previewer2(this, project, textureView, stickersLayout, this);
        previewer.setClipHelper(new TemplateHelper(false));
        textureView.setSurfaceTextureListener(previewer);
        templatePanel = new TemplatePanel(this, panelContainer);
        templatePanel.setListener(this);
        templatePanel.setPendingProject(template);
        templatePanel.show();
        // The crop panel is attached to containerView and stays hidden until onMeshEdit shows it.
        cropPanel = new CropPanel(this, findViewById(R.id.containerView));
        cropPanel.setCallback(this);
    }

    /**
     * The project switches to the template in place (the previewer holds it) before the tree is
     * rebuilt on the render thread; stickers are kept, and the helper hands the kept box images,
     * colours and background to the new template. Undo, redo and the template list wait for the
     * rebuild, which empties the sticker views that they save from.
     */
    private void switchTemplate(TemplateProject template, TemplateHelper helper) {
        this.template = template;
        // The helper must be set before reset, so that the rebuild reads the saved content from
        // it.
        previewer.setClipHelper(helper);
        templatePanel.setPendingProject(template);
        // Stays locked until onBoundStateChanged reports the rebuilt tree and calls lockEdits
        // again.
        lockEdits(true);
        previewer.reset(() -> project.resetTemplate(template));
    }

    /**
     * The user's content of the open template, as a helper that fits it anew.
     */
    private TemplateHelper saveContent() {
        TemplateHelper helper = new TemplateHelper(false);
        // saveToHelper writes into whatever helper the previewer holds, so the fresh helper must
        // be set first.
        previewer.setClipHelper(helper);
        previewer.saveToHelper();
        return helper;
    }

    @Nullable
    private StickerView findView(ClipBase clip) {
        // Stickers are matched by clip id, not by object, so clones kept in commands still find
        // the live view.
        return clip == null ? null : previewer.findStickerView(clip.id);
    }

    /**
     * Puts the command's old clip (undo) or new clip (redo) back: a missing target removes the
     * sticker, a missing source adds a copy of the target (a deleted sticker at its old place),
     * otherwise the target's params go to the sticker and its layer.
     */
    private void applyClip(ClipCommand command, boolean isUndo) {
        // Undo moves from newClip to oldClip and redo the other way. For a delete, newClip is
        // null, so undo adds the old clip back and redo removes it.
        ClipBase from = isUndo ? command.newClip : command.oldClip;
        ClipBase to = isUndo ? command.oldClip : command.newClip;
        if (to == null) {
            StickerView view = findView(from);
            if (view != null) {
                previewer.deleteSticker(view, false);
            }
        } else if (findView(to) == null) {
            // A clone is inserted so that the command keeps its own clip for later undo and redo
            // cycles; the saved index puts it back where it stood, or at the end of the group when
            // none was saved.
            ClipBase clip = to.clone();
            project.clipStickers.addChild(deletedIndex.getOrDefault(clip.id, project.clipStickers.getChildCount()), clip);
            previewer.addSticker(clip, null);
        } else {
            // The sticker still exists, so only its placement is restored.
            applyParams(findView(to), to.visibilityParams);
        }
    }

    /**
     * params are relative to the clip's group; the view takes them on the canvas.
     */
    private void applyParams(StickerView view, VisibilityParams params) {
        Sticker sticker = view.getSticker();
        // The clip takes params built from the command's before anything else, because
        // getAbsoluteParams on the next line reads them.
        sticker.clip.visibilityParams = new VisibilityParams(params);
        sticker.setParams(previewer.getAbsoluteParams(sticker.clip));
        view.setSticker(sticker);
        // Pushes the updated sticker to the previewer so its layer matches the view.
        previewer.syncSticker(sticker);
    }

    // PreviewListener

    @Override
    public void onChanged() {
    }

    /**
     * Reported when the tree is rebuilt.
     */
    @Override
    public void onBoundStateChanged(boolean bgHasBound, boolean colorHasBound, @Nullable ImageBoxClip clip, int boxCount) {
        btnColor.setVisibility(colorHasBound ? View.VISIBLE : View.GONE);
        // A rebuild ends the lock set by switchTemplate, but an open crop keeps edits locked.
        lockEdits(cropView != null);
    }

    /**
     * 0 is a move, scale or rotation of one sticker, 1 a clip change (delete, box reset), 2 a
     * layer order step with the clip below first.
     */
    @Override
    public boolean recordChange(ClipBase oldClip, ClipBase newClip, int type) {
        TemplateUndoManager manager = TemplateUndoManager.getInstance();
        // True only for the three handled types; any other type records nothing and returns false.
        switch (type) {
            case 0:
                manager.recordPosition(oldClip, newClip);
                return true;
            case 1:
                if (newClip == null) {
                    // The sticker's index is read when the delete is recorded and keyed by clip
                    // id, so applyClip can later reinsert the clone there; for example, the third
                    // of five stickers is saved as 2.
                    deletedIndex.put(oldClip.id, project.clipStickers.indexOfChild(oldClip));
                }
                manager.recordClipChange(oldClip, newClip);
                return true;
            case 2:
                manager.recordLayerOrder(oldClip, newClip);
                return true;
        }
        return false;
    }

    @Override
    public boolean canDelete(StickerView stickerView) {
        return true;
    }

    @Override
    public void onStickerDeleted(StickerView stickerView) {
    }

    @Override
    public void showAssistLines(boolean alignH, boolean alignV, boolean show, LineAssistView.AlignTarget guideTarget) {
    }

    /**
     * A box's edit picks its picture from the system's image picker.
     */
    @Override
    public void onStickerEdit(StickerView stickerView) {
        // Only boxes take a new picture. The view is kept because the picker's answer arrives
        // later in onActivityResult.
        if (stickerView.getSticker().clip instanceof ImageBoxClip) {
            pickView = stickerView;
            startActivityForResult(ImagePickUtils.pickIntent(), REQUEST_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, missing data or no pending box does nothing, and pickView is cleared
        // in every case so a later result cannot land in an old box.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null
                && pickView != null) {
            // The picked Uri is turned into a path using the project's root path before the box
            // takes it.
            previewer.replaceBoxImage(pickView, ImagePickUtils.pathOf(this, data.getData(), project.getRootPath()), 0, true, null);
        }
        pickView = null;
    }

    /**
     * The widget's colour: previewed while picked, recorded once chosen when it changed.
     */
    private void pickColor() {
        ImageColorClip clip = previewer.getColorClip();
        // Without a colour clip no dialog opens.
        if (clip == null) {
            return;
        }
        // old is cloned before any preview, so it keeps the starting colour for both the dialog
        // and the undo record.
        ImageColorClip old = (ImageColorClip) clip.clone();
        ColorPickerDialog dialog = new ColorPickerDialog.Builder(this, 0)
                .setCancelable(true)
                .setListener(new ColorPickerDialog.ColorChangeListener() {
                    @Override
                    public void onColorSelecting(int color) {
                        // Dragging only previews; nothing is recorded until confirm or a dismiss
                        // with a selection.
                        previewer.setColor(color, true);
                    }

                    @Override
                    public void onConfirm(int color) {
                        recordColor(old, color);
                    }

                    @Override
                    public void onDismiss(boolean hasSelect, int color) {
                        if (hasSelect) {
                            recordColor(old, color);
                        }
                    }
                })
                .build();
        dialog.setColor(old.color);
        dialog.show();
    }

    private void recordColor(ImageColorClip old, int color) {
        // Choosing the starting colour again records nothing, so undo never gets an empty step.
        if (color == old.color) {
            return;
        }
        // Built from a clone of old, so the two sides of the command differ only in colour.
        ImageColorClip clip = (ImageColorClip) old.clone();
        clip.setImageColor(null, color, false);
        Triple<ImageClip, ClipBase, ImageLayer> binding = previewer.getCurrentAdjustBinding();
        // The current adjust, when the bound layer has one, is stored as both old and new, so
        // undoing or redoing the colour reapplies the same adjust.
        Adjust adjust = binding == null || binding.second == null ? null : binding.second.getAdjust();
        TemplateUndoManager.getInstance().recordColor(old, clip, adjust, adjust);
    }

    @Override
    public void onStickerSwitched(StickerView stickerView) {
    }

    @Override
    public void onMaterialUpdated() {
    }

    /**
     * A mesh picture opens the crop panel on its current crop; undo, redo and the template list are
     * off until it closes.
     */
    @Override
    public void onMeshEdit(StickerView stickerView) {
        cropView = stickerView;
        ClipBase clip = stickerView.getSticker().clip;
        // Cloned before any change, so that Close can restore the crop and Done can record old
        // against new.
        cropOldClip = clip.clone();
        Rectangle crop = clip.getCropRect();
        VisibilityParams params = clip.visibilityParams;
        // Only a matrix crop gives the panel start values; any other crop, or none, passes null.
        // The panel also gets the area's width and height, and its rotation separately.
        cropPanel.setData(crop instanceof MatrixCropInfo ? ((MatrixCropInfo) crop).values : null,
                new SizeF(params.area.w(), params.area.h()));
        cropPanel.setRotation(params.area.r);
        lockEdits(true);
        cropPanel.show();
    }

    @Override
    public void onBoxSelected(StickerView stickerView) {
    }

    @Override
    public void onBoundImage(String bindImagePath) {
    }

    // TemplatePanelListener

    /**
     * The template panel hides only by its Back, which leaves the screen as the system back does;
     * the project is kept on the way out (onPause). The crop panel's show and hide come here too,
     * with the template panel still shown.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!templatePanel.isShown()) {
            finish();
        }
    }

    /**
     * The switch is recorded with the open template's content, which the new template takes over.
     */
    @Override
    public void onTemplateChosen(TemplateProject next) {
        // Content is saved first, because the command stores the helper's group values, box params
        // and current index alongside both templates.
        TemplateHelper helper = saveContent();
        TemplateUndoManager.getInstance().recordTemplate(helper.getGroupValues(), null, helper.getAllBoxParams(),
                template, next, helper.getCurrentIndex());
        // The same helper drives the switch, so the next template is filled from what was just
        // saved.
        switchTemplate(next, helper);
    }

    @Override
    public void clearSelection() {
        previewer.setSelectedStickerView(null);
    }

    @Override
    public boolean hasUnsavedEdits() {
        // Only waiting undo steps count; a history holding just redo steps reports nothing to
        // lose.
        return TemplateUndoManager.getInstance().peekUndo() != null;
    }

    // CropCallback

    @Override
    public void onMatrixChanged(float[] values, boolean done) {
        // Every panel change, finished or not, shows live on the sticker; recording waits for
        // onConfirmed.
        previewer.setStickerCrop(cropView, new MatrixCropInfo(values));
    }

    /**
     * Done records the crop when it changed; close puts the matrix the panel started from back.
     */
    @Override
    public void onConfirmed(boolean confirmed) {
        if (confirmed) {
            // The panel's values are compared with those it started from, so confirming an
            // untouched crop adds no history step.
            if (!Arrays.equals(cropPanel.getCropValues(), cropPanel.getOriginValues())) {
                // The new side is a clone taken now, so later edits to the live clip stay out of
                // the command.
                TemplateUndoManager.getInstance().recordCrop(cropOldClip, cropView.getSticker().clip.clone());
            }
        } else {
            // Close reapplies the crop saved in onMeshEdit; a clip without a matrix crop gets
            // null.
            Rectangle crop = cropOldClip.getCropRect();
            previewer.setStickerCrop(cropView, crop instanceof MatrixCropInfo ? (MatrixCropInfo) crop : null);
        }
        // Clearing these ends crop mode for onBackPressed and onBoundStateChanged before edits
        // unlock.
        cropView = null;
        cropOldClip = null;
        lockEdits(false);
    }

    /**
     * Undo, redo and the template list are off while locked; unlocked, they come back as the
     * history stands.
     */
    private void lockEdits(boolean locked) {
        TemplateUndoManager manager = TemplateUndoManager.getInstance();
        // Example: locked with three undo steps, both buttons are off; unlocked, undo turns on and
        // redo only if a redo step is waiting.
        onHistoryStateChanged(!locked && manager.peekUndo() != null, !locked && manager.peekRedo() != null);
        templatePanel.setEnabled(!locked);
    }

    // TemplateEditor

    @Override
    public void onHistoryStateChanged(boolean canUndo, boolean canRedo) {
        btnUndo.setEnabled(canUndo);
        btnRedo.setEnabled(canRedo);
    }

    /**
     * The box takes back the command's picture, placement, crop and design, selected as it was
     * when the picture was changed.
     */
    @Override
    public void undoRedoImage(ClipCommand command, boolean isUndo) {
        // Undo takes the old box and redo the new; both sides are the same box, found by its id.
        ImageBoxClip box = (ImageBoxClip) (isUndo ? command.oldClip : command.newClip);
        StickerView view = findView(box);
        if (view != null) {
            ImageBoxClip clip = (ImageBoxClip) view.getSticker().clip;
            // Params, crop and design go onto the live clip before applyBoxImage, so
            // getAbsoluteParams below reads the restored params.
            clip.visibilityParams = new VisibilityParams(box.visibilityParams);
            // The crop is cloned so the live clip and the command do not share one crop object.
            clip.setCropRect(box.getCropRect() == null ? null : box.getCropRect().clone());
            clip.setClipDesign(box.clipDesign);
            previewer.setSelectedStickerView(view);
            previewer.applyBoxImage(view, box.mediaMetadata, box.visibilityParams, previewer.getAbsoluteParams(clip), true);
        }
    }

    @Override
    public void undoRedoGraphic(ClipCommand command, boolean isUndo) {
        // Graphics, text, doodles and brushes are plain stickers, so all four go through
        // applyClip's add, remove or place logic.
        applyClip(command, isUndo);
    }

    @Override
    public void undoRedoText(ClipCommand command, boolean isUndo) {
        applyClip(command, isUndo);
    }

    @Override
    public void undoRedoBackground(ClipCommand command, boolean isUndo) {
        ImageBgClip bg = (ImageBgClip) (isUndo ? command.oldClip : command.newClip);
        // A null side leaves the background as it is.
        if (bg != null) {
            previewer.applyBgImage(bg.mediaMetadata, bg.color, bg.noColor, true);
        }
    }

    @Override
    public void undoRedoDoodle(ClipCommand command, boolean isUndo) {
        applyClip(command, isUndo);
    }

    @Override
    public void undoRedoColor(ColorCommand command, boolean isUndo) {
        ImageColorClip clip = (ImageColorClip) (isUndo ? command.oldClip : command.newClip);
        // Colour and adjust are restored independently, and each is skipped when its side is null.
        if (clip != null) {
            previewer.applyColorLayer(clip.mediaMetadata, clip.color, clip.noColor, clip.index, true);
        }
        Adjust adjust = isUndo ? command.oldAdjust : command.newAdjust;
        if (adjust != null) {
            previewer.setAdjust(adjust, true, null);
        }
    }

    @Override
    public void undoRedoBrush(ClipCommand command, boolean isUndo) {
        applyClip(command, isUndo);
    }

    @Override
    public void undoRedoPosition(ClipCommand command, boolean isUndo) {
        ClipBase to = isUndo ? command.oldClip : command.newClip;
        StickerView view = findView(to);
        // Only the placement goes back; a missing view means there is nothing to place.
        if (view != null) {
            applyParams(view, to.visibilityParams);
        }
    }

    /**
     * The step swapped the clip with the one below it; swapping the two again undoes or redoes it.
     */
    @Override
    public void undoRedoLayerOrder(ClipCommand command, boolean isUndo) {
        StickerView below = findView(command.oldClip);
        StickerView above = findView(command.newClip);
        if (below != null && above != null) {
            // oldClip is the lower clip and newClip the upper one, as recordChange type 2 receives
            // them; the live clips are swapped, not the command's copies.
            previewer.swapStickers(below.getSticker().clip, above.getSticker().clip);
        }
    }

    @Override
    public void undoRedoCrop(ClipCommand command, boolean isUndo) {
        ClipBase to = isUndo ? command.oldClip : command.newClip;
        Rectangle crop = to.getCropRect();
        // A non-matrix or missing crop clears the view's crop with null.
        previewer.setStickerCrop(findView(to), crop instanceof MatrixCropInfo ? (MatrixCropInfo) crop : null);
    }

    /**
     * Undo first keeps the new template's content as the command's new values; each side comes back
     * with its own clips, ids and placements.
     */
    @Override
    public void undoRedoTemplate(TemplateCommand command, boolean isUndo) {
        // saveContent also sets the previewer's helper, but switchTemplate replaces it with the
        // helper built below.
        TemplateHelper now = saveContent();
        if (isUndo) {
            // Undo overwrites the new side with what is on screen now, so a redo brings back edits
            // made after the switch; putAll replaces box params already stored under the same
            // keys.
            command.groupValueNew = now.getGroupValues();
            command.groupIndexVisiblePair.putAll(now.getAllBoxParams());
        }
        // The helper for the side being returned to is built from that side's stored group values,
        // together with the box params and the recent group index.
        switchTemplate(isUndo ? command.oldProject : command.newProject, new TemplateHelper(true,
                isUndo ? command.groupValueOld : command.groupValueNew, command.groupIndexVisiblePair,
                command.recentGroupIndex));
    }

    /**
     * Back while cropping is the crop panel's Close.
     */
    @Override
    public void onBackPressed() {
        if (cropView != null) {
            // Back runs the same path as the crop panel's Close button, through that button's own
            // click handler.
            findViewById(R.id.ivClose).performClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Leaving keeps the project and a picture of it for the projects list.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Before open runs there is no previewer, and no project to save.
        if (previewer != null) {
            project.saveProjectInfo();
            // The screenshot is taken at the project's prw by prh size and is written only if a
            // bitmap comes back.
            previewer.takeScreenshot(project.prw, project.prh, bitmap -> {
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(bitmap, project.getPreviewImagePath());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the current editor clears the history, so a newer editor that has already taken the
        // manager keeps its commands.
        if (TemplateUndoManager.getInstance().editor == this) {
            TemplateUndoManager.getInstance().clear();
        }
    }
}
