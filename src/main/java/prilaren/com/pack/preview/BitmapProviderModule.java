package prilaren.com.pack.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.layer.effect.Effect;

import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.callback.ResultCallback;

/**
 * The eraser of a picture box: an effect that erases the layer where its mask is marked, and hands
 * the mask out as a bitmap. The mask is read from the params' erase file when there is one;
 * otherwise it has the size of the box image with nothing erased (clear).
 */
public class BitmapProviderModule extends Effect {

    private EraserParams params;
    private String imagePath;
    private Bitmap mask;

    public synchronized void setParams(EraserParams params) {
        this.params = params;
    }

    /**
     * The image the eraser works on; it gives the size of a new mask.
     */
    public synchronized void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Loads the mask again from the current params, as when an undo or redo restores an erase
     * file. Runs on the render thread.
     */
    public synchronized void init(FrameCache frameCache) {
        mask = loadMask();
    }

    /**
     * Answers with a copy of the current mask, or null when there is no mask and no image to size
     * one by.
     */
    public void requestBitmap(ResultCallback<Bitmap> callback) {
        Bitmap copy;
        synchronized (this) {
            if (mask == null) {
                mask = loadMask();
            }
            copy = mask == null ? null : mask.copy(Bitmap.Config.ARGB_8888, true);
        }
        callback.onResult(copy);
    }

    private Bitmap loadMask() {
        if (params != null && params.erasePath != null) {
            Bitmap erased = BitmapFactory.decodeFile(params.erasePath);
            if (erased != null) {
                return erased;
            }
        }
        if (imagePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
    }
}
