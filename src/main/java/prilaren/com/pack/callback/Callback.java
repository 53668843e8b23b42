/*
 * A one-method listener that receives a single value of type T.
 */
package prilaren.com.pack.callback;

public interface Callback<T> {
    void onCallback(T t);
}
