package prilaren.com.pack.activity.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prilaren.com.pack.activity.custom.MockupCustomActivityTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.accordion.mockup.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import prilaren.com.pack.adapter.tab.NormalTabAdapter;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.helper.history.TemplateUndoManager;
import prilaren.com.pack.preview.Previewer2;
import prilaren.com.pack.view.sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
public class TemplateEditActivityTest {
    private ActivityController<TemplateEditActivity> controller;
    private TemplateEditActivity activity;
    private Previewer2 previewer;
    private Project project;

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
        controller = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> field(activity, "previewer") != null);
        previewer = field(activity, "previewer");
        project = field(activity, "project");
        TextureView textureView = activity.findViewById(R.id.textureView);
        ShadowLooper.idleMainLooper();
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                textureView.getWidth(), textureView.getHeight());
        waitForBox();
    }

    private void waitForBox() {
        waitFor(() -> field(previewer, "ready").equals(true) && box() != null && box().getParent() != null
                && box().getWidth() > 0);
    }

    private StickerView box() {
        return previewer.getCurrentBoxView();
    }

    private ImageBoxClip boxClip() {
        return (ImageBoxClip) box().getSticker().clip;
    }

    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Fingers on the window at points given relative to the view's top left.
     */
    private void touch(View view, int action, float... xy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float[] points = xy.clone();
        for (int i = 0; i < points.length; i++) {
            points[i] += at[i % 2];
        }
        activity.getWindow().getDecorView().dispatchTouchEvent(event(action, points));
    }

    private void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        ShadowLooper.idleMainLooper();
    }

    private void drag(View view, float dx, float dy) {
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
        File file = new File(activity.getCacheDir(), "photo.png");
        try (InputStream in = activity.getAssets().open("templates/phone_1/background.png")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * A tap on the box opens the image picker; the picked file comes back to the screen.
     */
    private void pickPhoto(File file) {
        tap(box());
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> !boxClip().isDefault());
    }

    private void click(int id) {
        View view = activity.findViewById(id);
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String area(StickerView view) {
        VisibilityParams params = view.getSticker().params;
        return params.area.x + "," + params.area.y + " " + view.getSticker().clip.visibilityParams.area.x;
    }

    private int records() {
        return TemplateUndoManager.getInstance().undoStack.size();
    }

    @Test
    public void theCanvasShowsTheTemplateWithTheCropPanelHidden() {
        start(101);
        assertTrue(activity.findViewById(R.id.textureView).getHeight() > 0);
        assertEquals(View.GONE, ((View) field(field(activity, "cropPanel"), "rootView")).getVisibility());
        assertTrue(activity.findViewById(R.id.tabBack).getWidth() > 0);
        assertEquals(101, project.template.templateId);
        assertTrue(box().getHeight() > 0);
    }

    @Test
    public void aPictureGoesIntoTheBoxAndItsMoveUndoesToTheRightPlace() throws Exception {
        start(101);
        tap(box());
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "missing.png"))));
        assertTrue(boxClip().isDefault());
        assertEquals(0, records());

        File photo = photo();
        pickPhoto(photo);
        assertEquals(photo.getPath(), boxClip().mediaMetadata.filePath);
        assertEquals(1, records());
        String placed = area(box());
        tap(box());
        assertEquals(1, records());

        drag(box(), 30, 20);
        String moved = area(box());
        assertNotEquals(placed, moved);
        assertEquals(2, records());

        click(R.id.btnUndo);
        assertEquals(placed, area(box()));
        click(R.id.btnUndo);
        waitFor(() -> boxClip().isDefault());
        click(R.id.btnRedo);
        waitFor(() -> !boxClip().isDefault());
        assertEquals(placed, area(box()));
        click(R.id.btnRedo);
        assertEquals(moved, area(box()));
    }

    /**
     * Waits until the canvas shows the template with the user's picture in its box.
     */
    private void waitForTemplate(int id, File photo) {
        waitFor(() -> project.template.templateId == id && field(previewer, "ready").equals(true) && box() != null
                && box().getParent() != null && photo.getPath().equals(boxClip().mediaMetadata.filePath));
    }

    @Test
    public void aTappedTemplateSwitchesAfterAskingAndUndoRedoKeepTheUserPictureAndStickers() throws Exception {
        start(101);
        TextExtra text = new TextExtra();
        text.text = "Kept";
        ViewGroup stickers = activity.findViewById(R.id.stickersLayout);
        previewer.addTextSticker(text, null);
        File photo = photo();
        pickPhoto(photo);
        int views = stickers.getChildCount();
        assertEquals(2, views);

        RecyclerView tabs = activity.findViewById(R.id.rvTab);
        RecyclerView templates = activity.findViewById(R.id.rvTemplate);
        waitFor(() -> tabs.getAdapter().getItemCount() == 2 && templates.getChildCount() == 4);
        View apparel = templates.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(apparel.getWidth() > 0);
        apparel.performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitForTemplate(201, photo);
        assertEquals(views, stickers.getChildCount());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((NormalTabAdapter<?>) tabs.getAdapter()).getSelectedPosition());

        click(R.id.btnUndo);
        waitForTemplate(101, photo);
        assertEquals(views, stickers.getChildCount());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((NormalTabAdapter<?>) tabs.getAdapter()).getSelectedPosition());
        click(R.id.btnRedo);
        waitForTemplate(201, photo);
        assertEquals(views, stickers.getChildCount());
    }

    @Test
    public void undoBringsBackADeletedTextStickerAndRedoRemovesItAgain() {
        start(101);
        TextExtra text = new TextExtra();
        text.text = "Hello";
        ViewGroup stickers = activity.findViewById(R.id.stickersLayout);
        int views = stickers.getChildCount();
        StickerView added = previewer.addTextSticker(text, null);
        waitFor(() -> stickers.getChildCount() == views + 1);
        int id = added.getSticker().clip.id;

        previewer.deleteSticker(added, true);
        assertNull(previewer.findStickerView(id));
        assertTrue(activity.findViewById(R.id.btnUndo).isEnabled());

        activity.findViewById(R.id.btnUndo).performClick();
        assertNotNull(previewer.findStickerView(id));
        assertTrue(hasClip(project, id));

        activity.findViewById(R.id.btnRedo).performClick();
        assertNull(previewer.findStickerView(id));
        assertTrue(!hasClip(project, id));
    }
}
