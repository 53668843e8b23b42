package prilaren.com.pack.activity.template;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.accordion.mockup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.preview.Previewer2;
import prilaren.com.pack.view.sticker.StickerView;

import static prilaren.com.pack.activity.custom.MockupCustomActivityTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class TemplateEditActivityTest {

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

    @Test
    public void undoBringsBackADeletedTextStickerAndRedoRemovesItAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateEditActivity.class)
                .putExtra(TemplateEditActivity.EXTRA_TEMPLATE_ID, 101);
        TemplateEditActivity activity = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
        waitFor(() -> field(activity, "previewer") != null);
        Previewer2 previewer = field(activity, "previewer");
        Project project = field(activity, "project");
        TextureView textureView = activity.findViewById(R.id.textureView);
        ShadowLooper.idleMainLooper();
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                textureView.getWidth(), textureView.getHeight());
        waitFor(() -> field(previewer, "ready").equals(true));

        TextExtra text = new TextExtra();
        text.text = "Hello";
        android.view.ViewGroup stickers = activity.findViewById(R.id.stickersLayout);
        int views = stickers.getChildCount();
        StickerView added = previewer.addTextSticker(text, null);
        waitFor(() -> stickers.getChildCount() == views + 1);
        int id = added.getSticker().clip.id;

        previewer.deleteSticker(added, true);
        assertNull(previewer.findStickerView(id));
        assertTrue(activity.findViewById(R.id.btnUndo).isEnabled());

        activity.findViewById(R.id.btnUndo).performClick();
        StickerView restored = previewer.findStickerView(id);
        assertNotNull(restored);
        assertTrue(hasClip(project, id));

        activity.findViewById(R.id.btnRedo).performClick();
        assertNull(previewer.findStickerView(id));
        assertTrue(!hasClip(project, id));
    }
}
