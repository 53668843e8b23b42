/*
 * A process-wide static debug switch; apply overwrites it with the given state.
 */
package app.core.config.flags;

/** Debug flags of the process, switched together with the debug menu. */
public class DebugFlags {
    public static boolean enabled;

    public static void apply(boolean state) {
        enabled = state;
    }
}
