/*
 * Builds a CustomProject from a JSON template whose picture box and multiply overlay use
 * transparent PNGs written into a temporary folder, then drives Previewer through its surface. The
 * test checks the layer tree Previewer builds and then applies edits one after another: eraser
 * modules, image replacement, mesh data, element offset and layer visibility. Edits complete on
 * the render thread, so results are awaited through ResultCallback using the call helper, or by
 * queueing a task behind them.
 */
package prilaren.com.pack.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static preview.PreviewControllerTest.await;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.common.utils.json.JsonUtils;
import com.media.composition.filter.BlendModeWrapper;
import com.media.composition.layer.ImageLayer;
import com.media.composition.layer.effect.OpacityEffect;
import com.media.composition.node.Layer;
import com.media.composition.node.LayerGroup;
import com.prilaren.vavcomposition.utils.entity.AreaF;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import prilaren.com.pack.bean.CustomProject;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.template.CustomTemplateProject;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.callback.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class PreviewerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept as a field so every step of the test works on the one previewer built from the surface.
     */
    private Previewer previewer;

    /**
     * Writes a blank ARGB PNG of the given size through ImageIO and returns its path; the template
     * refers to the file by name.
     */
    private String png(String name, int w, int h) throws IOException {
        File file = new File(folder.getRoot(), name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", file);
        return file.getPath();
    }

    @SuppressWarnings("unchecked")
    private <T> T call(Consumer<ResultCallback<T>> action) throws InterruptedException {
        // The result is boxed in an array, so a callback that delivers null can still be told
        // apart from no callback yet.
        AtomicReference<Object[]> result = new AtomicReference<>();
        action.accept(value -> result.set(new Object[]{value}));
        await(() -> result.get() != null);
        return (T) result.get()[0];
    }

    @Test
    public void buildsTheCustomMockupTreeAndAppliesEdits() throws Exception {
        // The view is 400 x 500 against a template of 1000 x 1250, a scale of 0.4, so the 400 x
        // 500 box at (300, 250) shows as 160 x 200 at (120, 100); the placeholder is made that
        // size and the overlay fills the view.
        png("placeholder.png", 160, 200);
        png("overlay.png", 400, 500);
        CustomTemplateProject templateProject = new CustomTemplateProject();
        templateProject.template = JsonUtils.readFromString("{\"classTypeName\":\"CustomTemplate\","
                + "\"width\":1000,\"height\":1250,\"boxCount\":1,\"elements\":["
                + "{\"elementId\":1,\"type\":\"pictureBox\",\"x\":300,\"y\":250,\"w\":400,\"h\":500,"
                + "\"placeHolderImage\":\"placeholder.png\"},{\"elementId\":2,\"type\":\"overlay\","
                + "\"w\":1000,\"h\":1250,\"imageName\":\"overlay.png\",\"blendMode\":\"MULTIPLY\"}]}", Template.class);
        // Points the template's image names at the temporary folder.
        templateProject.template.fileDir = folder.getRoot().getPath() + "/";
        Template.Element box = templateProject.template.elements.get(0);
        CustomProject project = new CustomProject(templateProject, false);
        // The activity is only created, not set up, so the texture view is laid out by hand at the
        // surface size.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        TextureView textureView = new TextureView(activity);
        textureView.layout(0, 0, 400, 500);
        previewer = new Previewer(activity, project, textureView);
        AtomicBoolean drawn = new AtomicBoolean();
        previewer.setReadyCallback(drawn::set);
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        previewer.onSurfaceTextureAvailable(surfaceTexture, 400, 500);
        await(drawn::get);

        // A clear base, then the box and the overlay, each in a group of its own.
        ImageLayer boxLayer = previewer.getEraserGroup();
        Layer overlayLayer = previewer.getLayer(2);
        assertSame(boxLayer, previewer.getLayer(1));
        LayerGroup root = boxLayer.getParent().getParent();
        // Three children: a base at index 0, then the box's group and the overlay's group.
        assertEquals(3, root.getChildCount());
        assertSame(boxLayer.getParent(), root.getChildAt(1));
        assertSame(overlayLayer.getParent(), root.getChildAt(2));
        assertTrue(((ImageLayer) overlayLayer).getFilter() instanceof BlendModeWrapper);
        assertTrue(boxLayer.getParent().getFilter() instanceof ElementTransform);
        // The box layer starts with an eraser module at index 0 and an opacity effect at index 1.
        BitmapProviderModule module = (BitmapProviderModule) boxLayer.getEffects().get(0);
        assertTrue(boxLayer.getEffects().get(1) instanceof OpacityEffect);

        // An update keeps the module, whose mask has the box's size; null removes it; new params
        // add a module again ahead of the opacity.
        assertSame(module, this.<BitmapProviderModule>call(cb -> previewer.setEraser(new EraserParams(0), false, cb)));
        Bitmap mask = call(module::requestBitmap);
        // The mask matches the 160 x 200 placeholder, not the box's size in the template.
        assertEquals("160x200", mask.getWidth() + "x" + mask.getHeight());
        assertNull(this.<BitmapProviderModule>call(cb -> previewer.setEraser(null, false, cb)));
        // Removing the module leaves only the opacity effect.
        assertEquals(1, boxLayer.getEffects().size());
        BitmapProviderModule added = call(cb -> previewer.setEraser(new EraserParams(1), true, cb));
        assertSame(added, previewer.findClip(boxLayer, BitmapProviderModule.class));
        assertSame(added, boxLayer.getEffects().get(0));
        assertTrue(boxLayer.getEffects().get(1) instanceof OpacityEffect);

        // The box is 160 x 200 at (120, 100) in the view; a 2:1 image fits as 160 x 80, centred.
        ClipBase boxClip = project.getClipByElementId(1);
        Object material = boxLayer.getMaterial();
        previewer.replaceImage(png("wide.png", 200, 100), boxClip, false);
        AreaF area = boxClip.visibilityParams.area;
        // A 200 x 100 image fitted to a width of 160 gives a height of 80, and centring it in the
        // 200-high box gives y = 100 + (200 - 80) / 2 = 160.
        assertArrayEquals(new float[]{120, 160, 160, 80}, new float[]{area.x, area.y, area.w, area.h}, 0.01f);
        call(cb -> previewer.runOnRenderThread(() -> cb.onResult(true))); // tasks run in order
        // Once the queued task has run, the material has been replaced.
        assertNotSame(material, boxLayer.getMaterial());

        // The twelve floats form two rows of three points; the outer mesh keeps only the four
        // corners and drops the middle points (5, 0) and (5, 8).
        box.meshData = new MeshData(160, 200, 2, 1, new float[]{0, 0, 5, 0, 10, 0, 0, 8, 5, 8, 10, 8});
        call(cb -> previewer.updateMeshData(box, false, () -> cb.onResult(true)));
        MeshLayer mesh = (MeshLayer) boxLayer.getMaterial();
        assertEquals(0xFF5ECAB2, mesh.color);
        assertSame(box.meshData, mesh.meshData);
        assertArrayEquals(new float[]{0, 0, 10, 0, 0, 8, 10, 8}, mesh.outerMeshData.points, 0f);

        box.replaceOffset = "{12, -8}";
        // The offset string "{12, -8}" ends up as offsetX 12 and offsetY -8 on the box group's
        // ElementTransform once the render queue has drained.
        previewer.updateElement(box);
        previewer.setLayerVisible(false, overlayLayer);
        call(cb -> previewer.runOnRenderThread(() -> cb.onResult(true)));
        ElementTransform transform = (ElementTransform) boxLayer.getParent().getFilter();
        assertEquals(12f, transform.offsetX, 0f);
        assertEquals(-8f, transform.offsetY, 0f);
        assertFalse(overlayLayer.isVisible());
        // The surface is destroyed at the end, as a view being torn down would do.
        previewer.onSurfaceTextureDestroyed(surfaceTexture);
    }
}
