/*
 * Callback pair for list items that separates every tap from actual selection changes.
 */
package prilaren.com.pack.adapter;

/**
 * Taps on list items: onItemClick for every tap, onItemSelected when the selection changes (null
 * when it was cleared).
 */
public interface ItemCallback<T> {
    void onItemClick(T data);

    void onItemSelected(T data);
}
