package prilaren.com.pack.activity.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prilaren.com.pack.activity.custom.MockupCustomActivityTest.event;
import static prilaren.com.pack.activity.custom.MockupCustomActivityTest.waitFor;

import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.accordion.mockup.R;
import com.media.composition.layer.TextLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.preview.StickerDesigner;
import prilaren.com.pack.view.sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
public class DesignEditActivityTest {

    private DesignEditActivity activity;
    private StickerDesigner designer;

    @Before
    public void open() {
        open(null);
    }

    private void open(Long designId) {
        android.content.Intent intent = new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), DesignEditActivity.class);
        if (designId != null) {
            intent.putExtra(DesignEditActivity.EXTRA_DESIGN_ID, designId);
        }
        activity = Robolectric.buildActivity(DesignEditActivity.class, intent).setup().get();
        waitFor(() -> activity.getDesigner() != null);
        TextureView textureView = activity.findViewById(R.id.textureView);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), textureView.getWidth(), textureView.getHeight());
        designer = activity.getDesigner();
        waitFor(() -> designer.isReady() && stickers().size() == 2 && stickers().get(1).getWidth() > 0);
    }

    private List<StickerView> stickers() {
        ViewGroup layout = activity.findViewById(R.id.stickersLayout);
        List<StickerView> list = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof StickerView) {
                list.add((StickerView) layout.getChildAt(i));
            }
        }
        return list;
    }

    private void touch(int action, float... xy) {
        activity.getWindow().getDecorView().dispatchTouchEvent(event(action, xy));
    }

    /**
     * The centre of the view on the screen.
     */
    private static float[] centre(View view) {
        int[] location = new int[2];
        ((View) view.getParent()).getLocationOnScreen(location);
        return new float[]{location[0] + view.getX() + view.getWidth() / 2f, location[1] + view.getY() + view.getHeight() / 2f};
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void tap(View view) {
        float[] c = centre(view);
        tap(c[0], c[1]);
    }

    private StickerView stickerOf(Class<?> type) {
        for (StickerView sticker : stickers()) {
            if (type.isInstance(sticker.getSticker().clip)) {
                return sticker;
            }
        }
        throw new AssertionError(type);
    }

    @Test
    public void opensTheBundledDesignWithItsStickersTextIncluded() {
        StickerView text = stickerOf(TextClip.class);
        assertEquals("Sale", ((TextClip) text.getSticker().clip).textExtra.text);
        assertTrue(String.valueOf(designer.getLayer(text.getSticker().clip.id)), designer.getLayer(text.getSticker().clip.id) instanceof TextLayer);
        assertNotNull(designer.getLayer(stickerOf(GraphicClip.class).getSticker().clip.id));
    }

    @Test
    public void tapsSelectOneStickerThenAnotherWhichDragAndPinchMove() {
        StickerView graphic = stickerOf(GraphicClip.class);
        StickerView text = stickerOf(TextClip.class);
        tap(graphic);
        assertEquals(graphic, designer.getSelectedSticker());
        tap(text);
        assertEquals(text, designer.getSelectedSticker());

        float[] c = centre(text);
        float x = text.getSticker().clip.visibilityParams.area.x;
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_MOVE, c[0] + 15, c[1]);
        touch(MotionEvent.ACTION_MOVE, c[0] + 30, c[1]);
        touch(MotionEvent.ACTION_UP, c[0] + 30, c[1]);
        assertEquals(x + 30, text.getSticker().clip.visibilityParams.area.x, 1.5f);

        c = centre(text);
        float w = text.getSticker().clip.visibilityParams.area.w;
        touch(MotionEvent.ACTION_DOWN, c[0] - 10, c[1]);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - 10, c[1], c[0] + 10, c[1]);
        touch(MotionEvent.ACTION_MOVE, c[0] - 20, c[1], c[0] + 20, c[1]);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - 20, c[1], c[0] + 20, c[1]);
        touch(MotionEvent.ACTION_UP, c[0] - 20, c[1]);
        assertTrue(text.getSticker().clip.visibilityParams.area.w > 1.5f * w);

        int[] canvas = new int[2];
        activity.findViewById(R.id.stickersLayout).getLocationOnScreen(canvas);
        tap(canvas[0] + 2, canvas[1] + 2);
        assertNull(designer.getSelectedSticker());
    }

    @Test
    public void confirmedOpacityGoesToTheClipAndUndoPutsItBack() {
        StickerView sticker = stickerOf(TextClip.class);
        tap(sticker);
        ClipBase clip = sticker.getSticker().clip;
        float before = clip.getVisibilityParams().opacity;

        // The opacity item is the first of the menu row.
        ((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(0).performClick();
        SeekBar bar = activity.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(40);
        listener.onProgressChanged(bar, 40, true);
        listener.onStopTrackingTouch(bar);
        activity.findViewById(R.id.ivDone).performClick();
        assertNotEquals(before, 0.4f, 1e-4);
        assertEquals(0.4f, clip.getVisibilityParams().opacity, 1e-4);

        activity.findViewById(R.id.ivUndo).performClick();
        assertEquals(before, clip.getVisibilityParams().opacity, 1e-4);
    }
}
