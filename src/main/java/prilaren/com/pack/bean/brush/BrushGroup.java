/*
 * Holds one group's list of Brush entries, read from JSON.
 */
package prilaren.com.pack.bean.brush;

import java.util.List;

public class BrushGroup {

    public List<Brush> brushes;
}
