// Stand-in for the maker's native inpaint library: fills the masked pixels from their row neighbours in plain Java.
package com.prilaren.jni.retouch;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.prilaren.hdl.inpaint.Inpaint;

public class PMRetouchUtil {

    /**
     * White mask pixels (on black) mark the area to fill; src is changed in place.
     */
    public static void inpaint(Bitmap src, Bitmap mask) {
        Inpaint.fill(src, mask, Color.WHITE);
    }
}
