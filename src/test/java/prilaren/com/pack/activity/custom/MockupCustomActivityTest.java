package prilaren.com.pack.activity.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.accordion.mockup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import prilaren.com.pack.activity.custom.eraser.EraserPanel;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.preview.Previewer;

@RunWith(RobolectricTestRunner.class)
public class MockupCustomActivityTest {

    private ActivityController<MockupCustomActivity> controller;
    private MockupCustomActivity activity;
    private View touchView;

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private EraserPanel panel() {
        return field(activity, "eraserPanel");
    }

    private EraserParams params() {
        return panel().getParams();
    }

    public static MotionEvent event(int action, float... xy) {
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
     * One finger across the picture box; waits until the stroke's mask is written.
     */
    private void stroke(float y) {
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, y));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 140, y));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 180, y));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 180, y));
        String[] path = new String[1];
        waitFor(() -> params().erasePath != null && (path[0] = params().erasePath) != null
                && new File(path[0]).exists() && field(panel(), "canDraw").equals(true));
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MockupCustomActivity.class).setup();
        activity = controller.get();
        waitFor(() -> field(activity, "eraserPanel") != null && params() != null);
        TextureView textureView = (TextureView) ((android.view.ViewGroup) activity.findViewById(R.id.containerView)).getChildAt(0);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 400);
        Previewer previewer = field(activity, "previewer");
        waitFor(() -> previewer.getEraserGroup() != null);
        touchView = activity.findViewById(R.id.touchView);
    }

    @Test
    public void opensTheBundledCustomTemplateWithItsEraser() {
        Previewer previewer = field(activity, "previewer");
        assertNotNull(previewer.getEraserGroup());
        assertTrue(activity.findViewById(R.id.sbEraserFunction).isShown());
        assertTrue(params().erasePath.endsWith("templates/custom_phone/mask.png"));
    }

    @Test
    public void erasingRestoringAndUndoRedoMoveTheEraserParams() {
        stroke(150);
        String erased = params().erasePath;
        assertEquals(0, params().mode);

        activity.findViewById(R.id.ivEraserRestore).performClick();
        stroke(250);
        String restored = params().erasePath;
        assertEquals(1, params().mode);
        assertNotEquals(erased, restored);

        activity.findViewById(R.id.btnUndo).performClick();
        assertEquals(erased, params().erasePath);
        activity.findViewById(R.id.btnRedo).performClick();
        assertEquals(restored, params().erasePath);
    }

    @Test
    public void twoFingersPanAndZoomThePreviewAndUndoPutsItBack() {
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 200, 200, 200));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 60, 260, 260, 260));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260, 260, 260));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 60, 260));
        assertEquals(2f, activity.transformHelper.getScale(), 0.01f);
        assertEquals(60f, activity.transformHelper.getTranslateY(), 0.01f);

        activity.findViewById(R.id.btnUndo).performClick();
        assertEquals(1f, activity.transformHelper.getScale(), 0f);
        assertEquals(0f, activity.transformHelper.getTranslateY(), 0f);
    }

    @Test
    public void nextKeepsTheLastMaskAsTheTemplateMask() throws java.io.IOException {
        String maskPath = params().erasePath;
        stroke(150);
        String strokeMask = params().erasePath;
        com.prilaren.utils.FileUtils.writeString("not a mask", maskPath);
        activity.findViewById(R.id.tvNext).performClick();
        assertTrue(activity.isFinishing());
        byte[] saved = java.nio.file.Files.readAllBytes(new File(maskPath).toPath());
        assertEquals("PNG", new String(saved, 1, 3, java.nio.charset.StandardCharsets.US_ASCII));
        assertFalse(new File(strokeMask).exists());
    }
}
