/*
 * Keeps one bitmap per clip id in a static SparseArray. putBitmap renders a layer into a fresh
 * frame and stores the result, and removeBitmap drops it. Both methods are synchronized on the
 * class.
 */
package prilaren.com.pack.bean.clip;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.media.composition.gl.frame.RenderFrame;
import com.media.composition.node.Layer;
import com.prilaren.vavcomposition.utils.entity.AreaF;

/**
 * Thumbnails of clips by clip id, drawn from their layers on the render thread.
 */
public class ClipThumbCache {

    private static final SparseArray<Bitmap> bitmaps = new SparseArray<>();

    /**
     * Draws the layer on its own at its size and keeps the bitmap as the clip's thumbnail,
     * replacing the one before.
     */
    public static synchronized void putBitmap(Layer layer, ClipBase clip) {
        // Rounds the size and makes it at least 1 pixel each way, so a layer 0.3 wide still gets a
        // frame 1 pixel wide.
        int w = Math.max(1, Math.round(layer.getWidth()));
        int h = Math.max(1, Math.round(layer.getHeight()));
        RenderFrame frame = new RenderFrame(1, w, h, 0);
        AreaF area = new AreaF();
        area.setSize(w, h);
        // Offscreen mode is switched on only for this one render.
        layer.setOffscreen(true);
        layer.render(frame, area);
        layer.setOffscreen(false);
        bitmaps.put(clip.id, frame.toBitmap());
    }

    public static synchronized void removeBitmap(int clipId) {
        bitmaps.remove(clipId);
    }
}
