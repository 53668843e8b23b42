/*
 * Keeps an eraser mask bitmap in step with the eraser params: setParams draws each stroke point
 * into it as the points arrive, and requestBitmap hands out copies. The mask is made lazily by
 * whichever of setParams, requestBitmap or init runs first, and init always replaces it. All
 * access to the mask goes through methods locked on this object, so strokes and reads from
 * different threads don't interleave. The image path and box only affect masks and strokes made
 * after they are set.
 */
package prilaren.com.pack.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.layer.effect.Effect;

import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.callback.ResultCallback;

/**
 * The eraser of a picture box: an effect that shows the layer where its mask is opaque, and hands
 * the mask out as a bitmap. The mask is read from the params' erase file when there is one (one
 * smaller than the box image is stretched to it); otherwise it is an opaque one of the box
 * image's size, which shows the whole layer. Each stroke point of the params is drawn into the
 * mask: erasing clears its pixels, restoring brings back those of the mask first loaded (or makes
 * them opaque, where restoresFirstMask is false). Params that reverse invert the mask.
 */
public class BitmapProviderModule extends Effect {

    private EraserParams params;
    private String imagePath;
    private Bitmap mask;
    /**
     * A copy of the first erase file loaded, which restoring paints from; once set it is never
     * replaced.
     */
    private Bitmap original;
    /**
     * The box's place in the canvas, as fractions of the canvas size.
     */
    private final RectF box = new RectF(0, 0, 1, 1);
    /**
     * The previous point of the current stroke; null between strokes, so a new stroke starts with
     * a dot rather than a line from the old one.
     */
    private PointF lastPoint;

    public synchronized void setParams(EraserParams params) {
        this.params = params;
        // Runs on every call whose params are reversing, before any stroke, so two such calls
        // bring the mask back.
        if (params.isReversing) {
            if (mask == null) {
                mask = loadMask();
            }
            if (mask != null) {
                invert();
            }
        }
        // A lift, or a call with no point, ends the stroke without drawing.
        if (params.currP == null || params.actionEvent == MotionEvent.ACTION_UP) {
            lastPoint = null;
            return;
        }
        if (mask == null) {
            mask = loadMask();
        }
        if (mask != null) {
            // The first point of a stroke is drawn from itself to itself, a dot; later points join
            // the previous one, so fast moves leave no gaps.
            drawStroke(params.actionEvent == MotionEvent.ACTION_DOWN || lastPoint == null ? params.currP : lastPoint, params.currP);
        }
        lastPoint = params.currP;
    }

    /**
     * The image the eraser works on; it gives the size of a new mask.
     */
    public synchronized void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public synchronized void setBox(float left, float top, float right, float bottom) {
        box.set(left, top, right, bottom);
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
        // The copy is taken under the lock and the callback runs outside it, so the caller gets a
        // mutable bitmap that later strokes don't change and holds no lock while using it.
        synchronized (this) {
            if (mask == null) {
                mask = loadMask();
            }
            copy = mask == null ? null : mask.copy(Bitmap.Config.ARGB_8888, true);
        }
        callback.onResult(copy);
    }

    /**
     * A line of the brush from one canvas point to another, in mask pixels: its radius is the
     * brush size on the clip over the zoom (a picture box's clip is the canvas), so it clears
     * what the brush circle covers, and hardness below 100 blurs its edge.
     */
    private void drawStroke(PointF from, PointF to) {
        // Mask pixels per canvas unit: a 1000 px mask over a box 0.5 of the canvas wide gives
        // 2000, so canvas x 0.5 with box left 0.25 lands at mask x 500.
        float sx = mask.getWidth() / box.width();
        float sy = mask.getHeight() / box.height();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float radius = params.getSize() * sx;
        paint.setStrokeWidth(radius * 2);
        // Hardness 100 gives no blur and skips the filter, which takes only a positive radius;
        // hardness 50 with radius 20 gives a blur of 10.
        float blur = radius * (1 - params.getHardnessPro() / 100f);
        if (blur > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        }
        if (params.mode == 0) {
            // DST_OUT lowers the mask's alpha wherever the paint covers it, which hides the layer
            // there.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else if (original != null) {
            // The first mask is drawn at mask coordinates, so where both are the same size each
            // restored pixel takes the value it had in the first mask.
            paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            // Opaque black makes the covered pixels fully shown again.
            paint.setColor(Color.BLACK);
        }
        float x = (to.x - box.left) * sx;
        float y = (to.y - box.top) * sy;
        // A down point is a dot: a line that long has no direction to cap, so it is nudged.
        new Canvas(mask).drawLine((from.x - box.left) * sx - (from == to ? 0.01f : 0), (from.y - box.top) * sy, x, y, paint);
    }

    /**
     * Shows what was erased and erases what was shown.
     */
    private void invert() {
        int[] pixels = new int[mask.getWidth() * mask.getHeight()];
        mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Only alpha is kept and the colour becomes black: alpha 255 becomes 0, and 64 becomes
            // 191.
            pixels[i] = (255 - Color.alpha(pixels[i])) << 24;
        }
        mask.setPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
    }

    /**
     * Whether restoring paints from the mask first loaded rather than opaque.
     */
    protected boolean restoresFirstMask() {
        return true;
    }

    private Bitmap loadMask() {
        Bitmap image = null;
        if (imagePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image's size without decoding its pixels, so even a large image costs
            // no pixel memory here.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                image = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
                // Opaque black, so a fresh mask shows the whole layer.
                image.eraseColor(Color.BLACK);
            }
        }
        if (params != null && params.erasePath != null) {
            Bitmap erased = BitmapFactory.decodeFile(params.erasePath);
            if (erased != null) {
                // Only a narrower erase file is stretched, to the full image size; a wider one
                // keeps its own size.
                if (image != null && erased.getWidth() < image.getWidth()) {
                    erased = Bitmap.createScaledBitmap(erased, image.getWidth(), image.getHeight(), true);
                }
                // Decoded bitmaps are immutable by default, and drawing strokes through a Canvas
                // needs a mutable one.
                erased = erased.copy(Bitmap.Config.ARGB_8888, true);
                // Taken only from the first erase file loaded, so later reloads, such as after an
                // undo, don't change what restoring brings back.
                if (original == null && restoresFirstMask()) {
                    original = erased.copy(Bitmap.Config.ARGB_8888, false);
                }
                return erased;
            }
        }
        // With no readable erase file, the blank mask is used, or null when there is no image size
        // either.
        return image;
    }
}
