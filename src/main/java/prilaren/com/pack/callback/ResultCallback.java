/*
 * A one-method listener that is handed one result of type T.
 */
package prilaren.com.pack.callback;

public interface ResultCallback<T> {
    void onResult(T result);
}
