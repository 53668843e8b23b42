/*
 * Pairs a clip's two states for undo; the type, set by the caller, tells which kind of edit it
 * was.
 */
package prilaren.com.pack.helper.history;

import prilaren.com.pack.bean.clip.ClipBase;

/**
 * A change of one clip: the clip before and after (either may be null when the clip was added or
 * removed). Undo goes back to oldClip, redo to newClip.
 */
public class ClipCommand extends HistoryEntry {
    public ClipBase oldClip;
    public ClipBase newClip;

    public ClipCommand(int type, ClipBase oldClip, ClipBase newClip) {
        super(type);
        // The clips are stored as given, not copied.
        this.oldClip = oldClip;
        this.newClip = newClip;
    }
}
