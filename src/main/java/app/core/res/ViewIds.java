/*
 * Re-exports the debug menu's three generated button ids, so callers need not import R.
 */
package app.core.res;

import com.accordion.mockup.R;

/** The app's view ids under the names the debug tools use. */
public class ViewIds {
    public static final int eventButton = R.id.debug_event;
    public static final int crashButton = R.id.debug_crash;
    public static final int closeButton = R.id.debug_close;
}
