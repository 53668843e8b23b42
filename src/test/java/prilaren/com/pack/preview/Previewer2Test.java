/*
 * Builds a Project from bundled template 101, which ConfigManager loads asynchronously, and shows
 * it through Previewer2 in an activity. A TextureView and an OkStickersLayout of the same size
 * share a FrameLayout. The preview listener only flags onBoundStateChanged, which the test treats
 * as the sign that the template has been built. It then checks that the picture box has a sticker
 * view and that a new text sticker reaches both the layout and the project's sticker group.
 * waitFor polls each asynchronous step.
 */
package prilaren.com.pack.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static prilaren.com.pack.activity.custom.MockupCustomActivityTest.waitFor;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.view.LineAssistView;
import prilaren.com.pack.view.sticker.OkStickersLayout;
import prilaren.com.pack.view.sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
public class Previewer2Test {

    @Test
    public void templateEditorBuildsTheTemplateAndAddsATextSticker() {
        AtomicReference<TemplateProject> template = new AtomicReference<>();
        // The template arrives through a callback, and the atomic reference lets the polling
        // thread see it.
        ConfigManager.getInstance().findTemplateById(101, template::set);
        waitFor(() -> template.get() != null);
        Project project = new Project(template.get());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TextureView textureView = new TextureView(activity);
        OkStickersLayout stickers = new OkStickersLayout(activity);
        root.addView(textureView, new FrameLayout.LayoutParams(400, 500));
        // Both children get the same 400 x 500 layout, matching the size later passed to
        // onSurfaceTextureAvailable.
        root.addView(stickers, new FrameLayout.LayoutParams(400, 500));
        activity.setContentView(root);

        // Set from the listener callback, which may run on another thread, so it is atomic.
        AtomicBoolean bound = new AtomicBoolean();
        Previewer2 previewer = new Previewer2(activity, project, textureView, stickers, new Previewer2.PreviewListener() {
            public void onChanged() {
            }

            public void onBoundStateChanged(boolean bgHasBound, boolean colorHasBound, @Nullable ImageBoxClip clip, int boxCount) {
                bound.set(true);
            }

            // Accepting every change and every delete keeps the listener from blocking any edit in
            // this test.
            public boolean recordChange(ClipBase oldClip, ClipBase newClip, int type) {
                return true;
            }

            public boolean canDelete(StickerView stickerView) {
                return true;
            }

            public void onStickerDeleted(StickerView stickerView) {
            }

            public void showAssistLines(boolean alignH, boolean alignV, boolean show, LineAssistView.AlignTarget guideTarget) {
            }

            public void onStickerEdit(StickerView stickerView) {
            }

            public void onStickerSwitched(StickerView stickerView) {
            }

            public void onMaterialUpdated() {
            }

            public void onMeshEdit(StickerView stickerView) {
            }

            public void onBoxSelected(StickerView stickerView) {
            }

            public void onBoundImage(String bindImagePath) {
            }
        });
        // The surface callback is fired by hand; this is what starts the previewer building the
        // template.
        previewer.onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 500);
        waitFor(bound::get);

        // The picture box gets its sticker view; a text sticker joins the project's stickers.
        assertNotNull(previewer.getCurrentBoxView());
        // The child count taken before the add lets the test expect exactly one more view.
        int views = stickers.getChildCount();
        TextExtra text = new TextExtra();
        text.text = "Hello";
        StickerView textView = previewer.addTextSticker(text, null);
        // addTextSticker returns the view at once, but the view is added to the layout later,
        // hence the wait.
        waitFor(() -> stickers.getChildCount() == views + 1);
        assertTrue(textView.getSticker().clip instanceof TextClip);
        // The sticker's clip becomes the last child of the project's clipStickers group.
        assertEquals(textView.getSticker().clip, project.clipStickers.getChildAt(project.clipStickers.getChildCount() - 1));
    }
}
