/*
 * Re-exports the generated dialog style id as one static field.
 */
package app.core.res;

import com.accordion.mockup.R;

/** The app's style ids under the names the debug tools use. */
public class StyleIds {
    public static final int dialogTheme = R.style.Dialog;
}
