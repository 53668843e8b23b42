/*
 * Holds the filter picked in the filter panel as one history entry, stored exactly as given.
 */
package prilaren.com.pack.helper.history.filter;

import prilaren.com.pack.bean.filters.Filter;

/**
 * A filter the user chose, with its intensity at that moment.
 */
public class FilterState {
    public Filter filter;

    public FilterState(Filter filter) {
        this.filter = filter;
    }
}
