/*
 * Holds the filter a layer is drawn with; the constructor sets the first one, and setFilter swaps
 * in another.
 */
package prilaren.com.pack.preview;

import com.media.composition.layer.effect.Effect;

import prilaren.com.pack.bean.filters.Filter;

/**
 * The LUT filter of a layer; the engine draws it.
 */
public class FilterEffect extends Effect {

    private Filter filter;

    public FilterEffect(Filter filter) {
        this.filter = filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
