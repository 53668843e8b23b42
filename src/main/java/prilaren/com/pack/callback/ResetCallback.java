/*
 * A one-method listener with no argument and no result, run through call().
 */
package prilaren.com.pack.callback;

public interface ResetCallback {
    void call();
}
