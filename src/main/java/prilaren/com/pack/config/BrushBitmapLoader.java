/*
 * Looks up a brush's stamp bitmaps in a static map and asks the brush to decode them only on a
 * miss.
 */
package prilaren.com.pack.config;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.bean.brush.Brush;

/**
 * Caches the decoded stamp bitmaps of each brush, which are drawn on every stamp and preview
 * frame. An empty result (e.g. a brush not downloaded yet) is not kept, so it is decoded again.
 */
public class BrushBitmapLoader {

    /**
     * The map is keyed by the Brush itself, so lookups rely on its equals and hashCode, and this
     * class never removes an entry.
     */
    private static final Map<Brush, List<Bitmap>> cache = new HashMap<>();

    /**
     * The whole method is synchronized, decode included. A thread that misses at the same time as
     * another waits, then finds the stored list.
     */
    public static synchronized List<Bitmap> loadBitmaps(Brush brush) {
        List<Bitmap> bitmaps = cache.get(brush);
        if (bitmaps == null) {
            bitmaps = brush.addImageBitmaps();
            if (!bitmaps.isEmpty()) {
                cache.put(brush, bitmaps);
            }
        }
        return bitmaps;
    }
}
