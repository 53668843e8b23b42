/*
 * Groups a list of Filter entries; the list is used as given.
 */
package prilaren.com.pack.bean.filters;

import java.util.List;

public class FilterGroup {

    public List<Filter> filters;
}
