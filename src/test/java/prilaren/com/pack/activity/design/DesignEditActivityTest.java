package prilaren.com.pack.activity.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static prilaren.com.pack.activity.custom.MockupCustomActivityTest.waitFor;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.accordion.mockup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.preview.StickerDesigner;
import prilaren.com.pack.view.sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
public class DesignEditActivityTest {

    @Test
    public void confirmedOpacityGoesToTheClipAndUndoPutsItBack() {
        DesignEditActivity activity = Robolectric.buildActivity(DesignEditActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextureView textureView = activity.findViewById(R.id.textureView);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 400);
        StickerDesigner designer = activity.getDesigner();
        waitFor(designer::isReady);

        TextExtra text = new TextExtra();
        text.text = "Logo";
        StickerView sticker = designer.addTextSticker(text, null);
        waitFor(() -> sticker.getParent() != null);
        designer.selectSticker(sticker);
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
