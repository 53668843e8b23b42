/*
 * An undo entry that carries the old and new Adjust along with the two clips; the constructor
 * always sets its type to 2.
 */
package prilaren.com.pack.helper.history;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.clip.ClipBase;

public class ColorCommand extends ClipCommand {

    public Adjust oldAdjust;
    public Adjust newAdjust;

    public ColorCommand(ClipBase oldClip, ClipBase newClip, Adjust oldAdjust, Adjust newAdjust) {
        super(2, oldClip, newClip);
        this.oldAdjust = oldAdjust;
        this.newAdjust = newAdjust;
    }
}
