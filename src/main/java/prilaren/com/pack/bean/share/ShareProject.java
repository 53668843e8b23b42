/*
 * Formats colours as strings for the shared project file.
 */
package prilaren.com.pack.bean.share;

/**
 * The shared design's project.json. Colours are stored as "#AARRGGBB" strings, which
 * Color.parseColor reads back.
 */
public class ShareProject {

    public static String getColorString(int color) {
        // %08X prints the int as eight upper-case hex digits, so opaque red, 0xFFFF0000, becomes
        // "#FFFF0000".
        return String.format("#%08X", color);
    }
}
