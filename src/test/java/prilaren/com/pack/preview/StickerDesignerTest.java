/*
 * Runs a StickerDesigner inside a Robolectric activity, over a texture view and a sticker layout
 * that are both 300x200. It waits for the designer's init callback, adds a text sticker, and
 * checks that the sticker layout and the design's clip stickers both gain it. The listener is a
 * dynamic proxy that records every callback name. That lets the test wait on "onInitFinished"
 * without implementing each listener method.
 */
package prilaren.com.pack.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prilaren.com.pack.activity.custom.MockupCustomActivityTest.waitFor;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.view.sticker.OkStickersLayout;
import prilaren.com.pack.view.sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
public class StickerDesignerTest {

    @Test
    public void designEditorBuildsTheDesignAndAddsATextSticker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TextureView textureView = new TextureView(activity);
        OkStickersLayout stickers = new OkStickersLayout(activity);
        root.addView(textureView, new FrameLayout.LayoutParams(300, 200));
        root.addView(stickers, new FrameLayout.LayoutParams(300, 200));
        activity.setContentView(root);

        // Callbacks may arrive on another thread while waitFor is reading the log, so a
        // copy-on-write list is used to avoid concurrent modification.
        List<String> events = new CopyOnWriteArrayList<>();
        StickerDesigner.StickerListener listener = (StickerDesigner.StickerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{StickerDesigner.StickerListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    // Boolean methods get true and every other method gets null. A proxy that
                    // returns null for a primitive boolean return type throws, so this branch is
                    // required.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        Design design = new Design(300, 200, null, Color.WHITE, false);
        StickerDesigner designer = new StickerDesigner(activity, design, textureView, stickers, listener, 0);
        // Robolectric gives no real surface, so a surface texture is passed in by hand to start
        // the designer's setup. The test then polls for the init callback.
        designer.onSurfaceTextureAvailable(new SurfaceTexture(0), 300, 200);
        waitFor(() -> events.contains("onInitFinished"));

        // The child count is taken before the add, so the wait checks for exactly one new sticker
        // view.
        int views = stickers.getChildCount();
        TextExtra text = new TextExtra();
        text.text = "Logo";
        StickerView textView = designer.addTextSticker(text, null);
        waitFor(() -> stickers.getChildCount() == views + 1);
        assertTrue(textView.getSticker().clip instanceof TextClip);
        // The new sticker's clip must be the same object as the last child of design.clipStickers.
        assertEquals(textView.getSticker().clip, design.clipStickers.getChildAt(design.clipStickers.getChildCount() - 1));
    }
}
