/*
 * Robolectric tests that drive the template editor through synthetic touches, key events and
 * dialogs, then check what happens to the image box, the stickers, the crop, the widget colour,
 * the saved project and the undo stack. Every test calls start() first. It builds the activity,
 * reads the private previewer and project fields by reflection, hands the texture view a surface
 * and waits for the box view. touch, tap, drag and back send events to the window and then idle
 * the main looper, so posted work has run before the next assertion. records() counts the steps on
 * the TemplateUndoManager singleton, and each test compares that count after every action.
 */
package prilaren.com.pack.activity.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prilaren.com.pack.activity.custom.MockupCustomActivityTest.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.accordion.mockup.R;
import com.makeramen.roundedimageview.RoundedDrawable;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.vavcomposition.utils.entity.MatrixCropInfo;
import com.prilaren.vavcomposition.utils.entity.Rectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.adapter.ProjectAdapter;
import prilaren.com.pack.adapter.tab.NormalTabAdapter;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.config.DataManager;
import prilaren.com.pack.dialog.Fingers;
import prilaren.com.pack.helper.history.TemplateUndoManager;
import prilaren.com.pack.preview.Previewer2;
import prilaren.com.pack.view.colorPicker.ColorPickerDialog;
import prilaren.com.pack.view.sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
public class TemplateEditActivityTest {
    /**
     * Set by start(). The helpers below read these fields, so calling them before start() fails on
     * a null.
     */
    private ActivityController<TemplateEditActivity> controller;
    private TemplateEditActivity activity;
    private Previewer2 previewer;
    private Project project;

    /**
     * Reads a private field through getDeclaredField on the owner's runtime class, which does not
     * search superclasses; a field declared in a parent class therefore ends as an AssertionError.
     * T comes from the caller's target type, so a field of the wrong type fails with a
     * ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Checks only the direct children of clipStickers. A clip nested deeper inside a group is not
     * found.
     */
    private static boolean hasClip(Project project, int id) {
        for (ClipBase clip : project.clipStickers.getChildren()) {
            if (clip.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the screen on the template, hands the canvas its surface and waits for the box.
     */
    private void start(int templateId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateEditActivity.class)
                .putExtra(TemplateEditActivity.EXTRA_TEMPLATE_ID, templateId);
        // setup() takes the activity through create, start and resume with the template id from
        // the intent.
        controller = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup();
        activity = controller.get();
        // The previewer field is filled asynchronously, so the test polls for it before reading it
        // or project.
        waitFor(() -> field(activity, "previewer") != null);
        previewer = field(activity, "previewer");
        project = field(activity, "project");
        TextureView textureView = activity.findViewById(R.id.textureView);
        // Runs layout first, so the texture view passes a real width and height to the listener.
        ShadowLooper.idleMainLooper();
        // The test calls the surface listener directly with a SurfaceTexture built on texture name
        // 0, standing in for the surface the platform would deliver.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                textureView.getWidth(), textureView.getHeight());
        waitForBox();
    }

    private void waitForBox() {
        // The box counts as usable only once the previewer's private ready flag is true and the
        // box view exists, is attached and has a width.
        waitFor(() -> field(previewer, "ready").equals(true) && box() != null && box().getParent() != null
                && box().getWidth() > 0);
    }

    private StickerView box() {
        return previewer.getCurrentBoxView();
    }

    private ImageBoxClip boxClip() {
        // The cast assumes that the current box's sticker holds an ImageBoxClip.
        return (ImageBoxClip) box().getSticker().clip;
    }

    /**
     * Fingers on the window at points given relative to the view's top left.
     */
    private void touch(View view, int action, float... xy) {
        // xy holds x,y pairs relative to the view, one pair per finger, and an odd trailing value
        // is ignored. For a view at window position (0,100), touch(v, ACTION_DOWN, 10, 20) puts
        // finger 0 at (10,120). Pointer ids follow the pair order from 0.
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xy.length / 2];
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[points.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = origin[0] + xy[2 * i];
            points[i].y = origin[1] + xy[2 * i + 1];
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
        }
        // Sending the event to the root view makes it go through normal hit testing, so a covering
        // or disabled view can swallow it the way it would a real finger.
        view.getRootView().dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, points.length, fingers, points, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Each view is tapped before the queued work runs.
     */
    private void tap(View first, View... more) {
        // The first view goes to the front of the list, so the taps land in argument order. The
        // later tests use this to hit several controls while a rebuild is still queued.
        List<View> views = new ArrayList<>(Arrays.asList(more));
        views.add(0, first);
        for (View view : views) {
            touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
            touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        }
        ShadowLooper.idleMainLooper();
    }

    private void drag(View view, float dx, float dy) {
        // The drag starts at the centre and moves in two equal steps. On a 200×100 view, drag(v,
        // 30, 20) presses at (100,50), moves to (115,60) and then (130,70), and lifts at (130,70).
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A photo on the device: a copy of a bundled picture.
     */
    private File photo() throws Exception {
        // Each call overwrites the same cache file, so repeated calls return the same path and
        // bytes that later assertions compare.
        File file = new File(activity.getCacheDir(), "photo.png");
        try (InputStream in = activity.getAssets().open("templates/phone_1/background.png")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * A tap on the box opens the image picker; the picked picture comes back to the screen.
     */
    private void pick(Uri picture) {
        tap(box());
        // Checks that the tap started an ACTION_PICK intent, then sends that request back as an OK
        // result carrying the given Uri.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private void pickPhoto(File file) {
        pick(Uri.fromFile(file));
        // Picking is asynchronous; the picture counts as loaded once the box clip is no longer the
        // default.
        waitFor(() -> !boxClip().isDefault());
    }

    private void click(int id) {
        View view = activity.findViewById(id);
        // A button locked while the canvas rebuilds comes back on once it is done.
        waitFor(() -> view.getWidth() > 0 && view.getHeight() > 0 && view.isEnabled());
        // performClick calls the listener without checking whether the view is enabled, which is
        // why the wait above is needed.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a fingerprint "x,y wxh clipX" from the sticker's params area plus the x of its clip's
     * visibility area. Comparing two strings then checks both copies of the position in one
     * assertion.
     */
    private static String area(StickerView view) {
        VisibilityParams params = view.getSticker().params;
        return params.area.x + "," + params.area.y + " " + params.area.w + "x" + params.area.h + " "
                + view.getSticker().clip.visibilityParams.area.x;
    }

    private int records() {
        // The count is global to the singleton, so it is 0 only because nothing has been recorded
        // since the screen opened.
        return TemplateUndoManager.getInstance().undoStack.size();
    }

    @Test
    public void theCanvasShowsTheTemplateWithTheCropPanelHidden() {
        start(101);
        assertTrue(activity.findViewById(R.id.textureView).getHeight() > 0);
        // The crop panel's root view is reached through two private fields, cropPanel and its
        // rootView.
        assertEquals(View.GONE, ((View) field(field(activity, "cropPanel"), "rootView")).getVisibility());
        assertTrue(activity.findViewById(R.id.tabBack).getWidth() > 0);
        assertEquals(101, project.template.templateId);
        assertTrue(box().getHeight() > 0);
    }

    @Test
    public void aPickedPictureGoesIntoTheBoxItsMoveUndoesToTheRightPlaceAndItsDeleteIconUndoesInOneStep() throws Exception {
        start(101);
        // The Uri points to a file that does not exist. The box must stay default and nothing may
        // be recorded.
        pick(Uri.fromFile(new File(activity.getCacheDir(), "missing.png")));
        assertTrue(boxClip().isDefault());
        assertEquals(0, records());

        // The system picker's picture has no file path: it is read through the content resolver.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Robolectric's content resolver returns the registered stream for this Uri, so the
        // picture's bytes come only through the resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(photo()));
        pick(picked);
        waitFor(() -> !boxClip().isDefault());
        // The picked picture is stored as a byte-identical copy directly inside the project's root
        // folder.
        File copy = new File(boxClip().mediaMetadata.filePath);
        assertEquals(new File(project.getRootPath()), copy.getParentFile());
        assertArrayEquals(Files.readAllBytes(photo().toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(1, records());
        String placed = area(box());
        // Tapping a box that already holds a picture adds no undo step.
        tap(box());
        assertEquals(1, records());

        // Only the drag is recorded, as the second step.
        drag(box(), 30, 20);
        String moved = area(box());
        assertNotEquals(placed, moved);
        assertEquals(2, records());

        // The first undo returns the picture to where it was placed. The second empties the box,
        // and the redos replay both steps in order.
        click(R.id.btnUndo);
        assertEquals(placed, area(box()));
        click(R.id.btnUndo);
        waitFor(() -> boxClip().isDefault());
        click(R.id.btnRedo);
        waitFor(() -> !boxClip().isDefault());
        assertEquals(placed, area(box()));
        click(R.id.btnRedo);
        assertEquals(moved, area(box()));

        // The delete icon is a private field of the sticker view. Deleting records one step, and
        // one undo restores both the picture and its moved area.
        View delete = field(box(), "deleteIcon");
        assertTrue(delete.isShown());
        tap(delete);
        waitFor(() -> boxClip().isDefault());
        assertEquals(3, records());
        click(R.id.btnUndo);
        waitFor(() -> !boxClip().isDefault());
        assertEquals(moved, area(box()));
        assertTrue(delete.isShown());
    }

    /**
     * Waits until the canvas shows the template with the user's picture in its box, then checks
     * that the stickers were not doubled, that the kept sticker and the canvas kept their size and
     * place, that the template keeps its own background, and that the template tab highlights the
     * open template.
     */
    private void waitForTemplate(int id, File photo, int views, String kept, int height, int tab) {
        // The photo path check proves that the user's picture moved into the new template's box
        // rather than the template's default.
        waitFor(() -> project.template.templateId == id && field(previewer, "ready").equals(true) && box() != null
                && box().getParent() != null && photo.getPath().equals(boxClip().mediaMetadata.filePath));
        ViewGroup stickers = activity.findViewById(R.id.stickersLayout);
        assertEquals(views, stickers.getChildCount());
        // Advances the looper clock by a second so delayed posts have run before the kept
        // sticker's area is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The image sticker was added last, so it is expected as the last child of the stickers
        // layout.
        assertEquals(kept, area((StickerView) stickers.getChildAt(views - 1)));
        assertEquals(height, activity.findViewById(R.id.textureView).getHeight());
        // The background must be the open template's own background.png, not one carried over from
        // the previous template.
        assertEquals(project.template.getImagePath("background.png"), project.getBackgroundClip().mediaMetadata.filePath);
        RecyclerView tabs = activity.findViewById(R.id.rvTab);
        assertEquals(tab, ((NormalTabAdapter<?>) tabs.getAdapter()).getSelectedPosition());
    }

    @Test
    public void aTappedTemplateSwitchesAfterAskingAndUndoRedoKeepTheUserPictureStickersAndCanvas() throws Exception {
        start(101);
        File photo = photo();
        pickPhoto(photo);
        // Adds an image sticker from the same photo. Together with the box, the stickers layout
        // then holds two views.
        StickerView sticker = previewer.addImageSticker(photo.getPath(), null);
        waitFor(() -> sticker.getWidth() > 0);
        String kept = area(sticker);
        ViewGroup stickers = activity.findViewById(R.id.stickersLayout);
        int views = stickers.getChildCount();
        assertEquals(2, views);
        int height = activity.findViewById(R.id.textureView).getHeight();

        RecyclerView tabs = activity.findViewById(R.id.rvTab);
        RecyclerView templates = activity.findViewById(R.id.rvTemplate);
        // Waits for both tabs and all four template rows to be laid out, so view holders exist for
        // adapter positions 0 and 3.
        waitFor(() -> tabs.getAdapter().getItemCount() == 2 && templates.getChildCount() == 4);
        // Position 0 is the template already open (101). Tapping it shows no dialog and records
        // nothing beyond the pick.
        Fingers.tap(templates.findViewHolderForAdapterPosition(0).itemView);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, records());
        ShadowLooper.idleMainLooper();
        // Position 3 switches to template 202, but only after the confirm button in the dialog is
        // tapped.
        Fingers.tap(templates.findViewHolderForAdapterPosition(3).itemView);
        Fingers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm));
        // Undo takes no tap until the tree is rebuilt.
        tap(activity.findViewById(R.id.btnUndo));
        // The switch is the second step; the undo tap during the rebuild added or removed nothing.
        assertEquals(2, records());
        waitForTemplate(202, photo, views, kept, height, 1);
        // Template 202 shows the colour button, which the colour test also relies on.
        assertTrue(activity.findViewById(R.id.btnColor).isShown());

        click(R.id.btnUndo);
        waitForTemplate(101, photo, views, kept, height, 0);
        click(R.id.btnRedo);
        waitForTemplate(202, photo, views, kept, height, 1);
    }

    /**
     * Returns a clone so a later crop change cannot alter an array saved for comparison. It
     * returns null when the box has no crop rect, and the cast assumes a MatrixCropInfo.
     */
    private float[] crop() {
        Rectangle crop = boxClip().getCropRect();
        return crop == null ? null : ((MatrixCropInfo) crop).values.clone();
    }

    @Test
    public void theBoxIndexIconOpensTheCropPanelWhoseDragAndPinchCropAndDoneKeepsCloseAndBackRestore() throws Exception {
        start(102);
        pickPhoto(photo());
        float[] before = crop();
        View panel = field(field(activity, "cropPanel"), "rootView");
        View transform = activity.findViewById(R.id.transform_view);

        View canvas = activity.findViewById(R.id.textureView);
        // Opening the crop panel must not resize the canvas, so the height is recorded before it
        // opens.
        int height = canvas.getHeight();
        RecyclerView templates = activity.findViewById(R.id.rvTemplate);
        waitFor(() -> templates.getChildCount() == 4);
        tap(field(box(), "indexIcon"));
        assertEquals(View.VISIBLE, panel.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(height, canvas.getHeight());
        // Undo, the template list and the panel's Back take no taps while cropping.
        tap(activity.findViewById(R.id.btnUndo), templates.findViewHolderForAdapterPosition(0).itemView,
                activity.findViewById(R.id.tabBack));
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, records());
        // Dragging the transform view changes the box's crop at once, before Done.
        drag(transform, 40, 0);
        assertNotEquals(Arrays.toString(before), Arrays.toString(crop()));
        // Close puts the crop back exactly as it was, with zero tolerance, and leaves the screen
        // open.
        click(R.id.ivClose);
        assertArrayEquals(before, crop(), 0);
        assertFalse(activity.isFinishing());
        // The system Back is the panel's Close while cropping.
        tap(field(box(), "indexIcon"));
        drag(transform, 40, 0);
        // This second drag is undone by the system Back, which also hides the panel without
        // finishing the activity.
        back();
        assertArrayEquals(before, crop(), 0);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        // Done with no change records nothing, so the count stays at the single pick.
        tap(field(box(), "indexIcon"));
        click(R.id.ivDone);
        assertEquals(1, records());
        assertTrue(activity.findViewById(R.id.btnUndo).isEnabled());

        tap(field(box(), "indexIcon"));
        // A two-finger pinch: finger 1 goes down at index 1, then the fingers spread from 100 px
        // apart ((100,100) and (200,100)) to 160 px ((90,100) and (250,100)). That is a 1.6 ratio,
        // so the first crop value is only required to pass 1.2.
        touch(transform, MotionEvent.ACTION_DOWN, 100, 100);
        touch(transform, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(transform, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        touch(transform, MotionEvent.ACTION_MOVE, 90, 100, 250, 100);
        touch(transform, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90, 100, 250, 100);
        touch(transform, MotionEvent.ACTION_UP, 90, 100);
        float[] pinched = crop();
        assertTrue(pinched[0] > 1.2f);
        // This Done follows a real change, so it is recorded, and the crop stays as pinched.
        click(R.id.ivDone);
        assertArrayEquals(pinched, crop(), 0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());

        // Undo goes straight back to the crop before the pinch, because the earlier no-change Done
        // left no step of its own.
        click(R.id.btnUndo);
        assertArrayEquals(before, crop(), 0);
        click(R.id.btnRedo);
        assertArrayEquals(pinched, crop(), 0);

        // Undoing a template switch brings the box back with its crop.
        Fingers.tap(templates.findViewHolderForAdapterPosition(0).itemView);
        Fingers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm));
        waitFor(() -> project.template.templateId == 101);
        waitForBox();
        click(R.id.btnUndo);
        waitFor(() -> project.template.templateId == 102);
        waitForBox();
        assertArrayEquals(pinched, crop(), 0);
        // With the panel closed, Back leaves the screen.
        back();
        assertTrue(activity.isFinishing());
    }

    private void back() {
        // Sends a full key press, down then up, through the decor view so the activity's own back
        // handling runs.
        View window = activity.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aWidgetsColourIsPickedAndUndoneAndRedoneAndDoneWithNoChangeRecordsNothing() {
        start(202);
        waitFor(() -> activity.findViewById(R.id.btnColor).getWidth() > 0);
        // The colour clip's value before any change, used to check undo.
        int before = previewer.getColorClip().color;
        click(R.id.btnColor);
        // Done in an untouched picker records nothing.
        Fingers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvDone));
        assertEquals(0, records());
        click(R.id.btnColor);
        Dialog picker = ShadowDialog.getLatestDialog();
        View green = picker.findViewById(R.id.sb_color_2);
        ShadowLooper.idleMainLooper();
        // The touch on the swatch is sent after idling, once the dialog has been laid out and the
        // swatch has a size.
        touch(green, MotionEvent.ACTION_DOWN, green.getWidth() / 2f, green.getHeight() / 2f);
        touch(green, MotionEvent.ACTION_UP, green.getWidth() / 2f, green.getHeight() / 2f);
        Fingers.tap(picker.findViewById(R.id.tvDone));
        // The chosen colour is read from the dialog after Done. The clip takes it asynchronously,
        // hence the wait.
        int chosen = ((ColorPickerDialog) picker).getColor();
        assertNotEquals(before, chosen);
        waitFor(() -> previewer.getColorClip().color == chosen);
        assertEquals(1, records());

        click(R.id.btnUndo);
        waitFor(() -> previewer.getColorClip().color == before);
        click(R.id.btnRedo);
        waitFor(() -> previewer.getColorClip().color == chosen);
    }

    @Test
    public void theTemplatePanelsBackLeavesAndTheProjectIsListedWithItsPictureAndCropAfterARestart() throws Exception {
        start(102);
        pickPhoto(photo());
        tap(field(box(), "indexIcon"));
        drag(activity.findViewById(R.id.transform_view), 40, 0);
        click(R.id.ivDone);
        float[] cropped = crop();
        // The group id and the box's index in it locate the same box in the reloaded project,
        // whose clip objects are new.
        ClipGroup group = (ClipGroup) boxClip().getParent();
        int groupId = group.id;
        int boxIndex = group.indexOfChild(boxClip());
        Fingers.tap(activity.findViewById(R.id.tabBack));
        assertTrue(activity.isFinishing());
        // Finishing alone does not complete the lifecycle. The explicit pause, stop and destroy
        // come before the wait for the preview image file.
        controller.pause().stop().destroy();
        waitFor(() -> new File(project.getPreviewImagePath()).exists());

        // Clearing the DataManager singleton by reflection makes the next getInstance() build a
        // new manager instead of reusing the one the activity used.
        java.lang.reflect.Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        List<List<Project>> loaded = new ArrayList<>();
        DataManager.getInstance().getProjects(loaded::add);
        waitFor(() -> !loaded.isEmpty());
        // get() throws if the edited project is missing from the loaded list, which fails the
        // test.
        Project saved = loaded.get(0).stream().filter(p -> p.id == project.id).findFirst().get();
        assertEquals(102, saved.template.templateId);
        assertArrayEquals(cropped, ((MatrixCropInfo) ((ClipGroup) saved.getClipByElementId(groupId))
                .getChildAt(boxIndex).getCropRect()).values, 0);

        ProjectAdapter adapter = new ProjectAdapter();
        adapter.projects = loaded.get(0);
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new LinearLayoutManager(activity));
        grid.setAdapter(adapter);
        // The grid is placed in a fresh activity so it gets laid out and binds its first row.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(grid);
        // The grid shows the saved preview, not the 48 px placeholder.
        waitFor(() -> grid.getChildCount() > 0 && picture(grid.getChildAt(0)) != null
                && picture(grid.getChildAt(0)).getWidth() > 48);
    }

    @Nullable
    private static Bitmap picture(View item) {
        Drawable drawable = ((ImageView) item.findViewById(R.id.ivImage)).getDrawable();
        // Returns null for any drawable other than a RoundedDrawable, which keeps the wait
        // polling.
        return drawable instanceof RoundedDrawable ? ((RoundedDrawable) drawable).getSourceBitmap() : null;
    }

    private static int layerIndex(StickerView view) {
        // The position of the sticker's layer among its parent's children, used to compare
        // stacking order.
        return view.getSticker().layer.getParent().indexOfChild(view.getSticker().layer);
    }

    @Test
    public void undoBringsBackADeletedTextStickerAtItsLayerAndRedoRemovesItAgain() {
        start(101);
        TextExtra text = new TextExtra();
        text.text = "Hello";
        // Both stickers share one TextExtra. The second is added after other.
        StickerView other = previewer.addTextSticker(text, null);
        StickerView added = previewer.addTextSticker(text, null);
        View delete = field(added, "deleteIcon");
        // The delete icon must be laid out and shown, and the sticker must have its layer, before
        // the taps can land.
        waitFor(() -> delete.getWidth() > 0 && delete.isShown() && added.getSticker().layer != null);
        int id = added.getSticker().clip.id;
        // The icon's top edge: its lower part lies below the canvas.
        View index = field(added, "indexIcon");
        // The press is 5 px below the icon's top edge.
        touch(index, MotionEvent.ACTION_DOWN, index.getWidth() / 2f, 5);
        touch(index, MotionEvent.ACTION_UP, index.getWidth() / 2f, 5);

        tap(delete);
        assertNull(previewer.findStickerView(id));
        click(R.id.btnUndo);
        // After undo, the clip is the first child of clipStickers, and both its view and its layer
        // sit below other's.
        StickerView back = previewer.findStickerView(id);
        assertEquals(0, project.clipStickers.indexOfChild(back.getSticker().clip));
        ViewGroup stickers = activity.findViewById(R.id.stickersLayout);
        assertTrue(stickers.indexOfChild(back) < stickers.indexOfChild(other));
        waitFor(() -> back.getSticker().layer != null);
        assertTrue(layerIndex(back) < layerIndex(other));
        click(R.id.btnRedo);
        assertNull(previewer.findStickerView(id));
        // Redo removes the clip from the project as well as its view.
        assertFalse(hasClip(project, id));
    }
}
