/*
 * Records one reorder of the clips as two lists; the lists are stored as given, so later changes
 * to them change the entry.
 */
package prilaren.com.pack.helper.history;

import java.util.List;

import prilaren.com.pack.bean.clip.ClipBase;

/**
 * A change of the clips' layer order (ClipUndoManager type 6): the clips in their order before
 * and after. Undo goes back to oldClips, redo to newClips.
 */
public class LayerOrderCommand extends HistoryEntry {
    public List<ClipBase> oldClips;
    public List<ClipBase> newClips;

    public LayerOrderCommand(List<ClipBase> oldClips, List<ClipBase> newClips) {
        super(6);
        this.oldClips = oldClips;
        this.newClips = newClips;
    }
}
