/*
 * Makes an immutable ARGB_8888 copy of a bitmap and can free the source afterwards.
 */
package prilaren.com.pack.media;

import android.graphics.Bitmap;

/**
 * Converts images to the format the cutout engine reads.
 */
public class BitmapConverter {

    /**
     * An ARGB_8888 copy of the bitmap, null for null; with recycle the source is freed.
     */
    public static Bitmap convert(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        Bitmap converted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The source is recycled only on request, so with recycle true the passed bitmap must not
        // be used again.
        if (recycle && converted != bitmap) {
            bitmap.recycle();
        }
        return converted;
    }
}
