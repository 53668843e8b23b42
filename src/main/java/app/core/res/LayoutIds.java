/*
 * Re-exports the debug menu dialog's generated layout id under a shorter name.
 */
package app.core.res;

import com.accordion.mockup.R;

/** The app's layout ids under the names the debug tools use. */
public class LayoutIds {
    public static final int debugDialog = R.layout.dialog_debug_menu;
}
