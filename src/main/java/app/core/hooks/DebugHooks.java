/*
 * A process-wide static boolean, overwritten with the given state by toggle.
 */
package app.core.hooks;

/** Debug hooks of the process, switched together with the debug menu. */
public class DebugHooks {
    public static boolean installed;

    public static void toggle(boolean state) {
        installed = state;
    }
}
