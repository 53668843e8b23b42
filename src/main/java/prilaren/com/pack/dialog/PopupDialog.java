/*
 * Only a container for the nested Callback interface; it has no state or behaviour of its own.
 */
package prilaren.com.pack.dialog;

/**
 * Home of the popups' callback type.
 */
public class PopupDialog {

    /**
     * An action to run later, with no argument and no result.
     */
    public interface Callback {
        void call();
    }
}
