// Stand-in for the maker's native inpaint library: fills the masked pixels from their row neighbours in plain Java.
package com.prilaren.jni.retouch;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.prilaren.hdl.inpaint.Inpaint;

public class RetouchJniUtil {

    /**
     * The stand-in keeps no buffers, so there is nothing to size.
     */
    public static void init(int width, int height) {
    }

    /**
     * Black mask pixels (on white) mark the area to fill. The result is written into dst, which
     * the caller passes as src.
     */
    public static void inpaintJFA(Bitmap src, Bitmap mask, Bitmap mask2, Bitmap dst) {
        Inpaint.fill(dst, mask, Color.BLACK);
    }

    public static void dispose() {
    }
}
