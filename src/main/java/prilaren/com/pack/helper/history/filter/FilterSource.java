/*
 * Records each chosen filter as a copied state on the panel stacks and reads the newest one back.
 */
package prilaren.com.pack.helper.history.filter;

import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.helper.history.PanelHistory;

/**
 * History of the filter panel as a list of chosen filters. The panel only records; the host runs
 * undo and redo.
 */
public class FilterSource extends PanelHistory<FilterState> {

    /**
     * Records a copy, so later intensity edits on the panel's filter leave the entry alone.
     */
    public void recordFilter(Filter filter) {
        push(new FilterState(filter.clone()));
    }

    /**
     * The state in effect, or null when every recorded state has been undone.
     */
    public FilterState currentState() {
        // The top of the undo stack, so after an undo it is the state before the one undone.
        return peek();
    }
}
