/*
 * Holds one shared Typeface, created on the first getTypeface call and returned unchanged by every
 * later call.
 */
package prilaren.com.pack.utils;

import android.graphics.Typeface;

/**
 * The app's title typeface (medium sans-serif), made once.
 */
public class FontManager {

    private static final FontManager instance = new FontManager();

    /**
     * Null until first requested.
     */
    private Typeface typeface;

    public static FontManager getInstance() {
        return instance;
    }

    public Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return typeface;
    }
}
