/*
 * Base of the command types; it only carries the type number.
 */
package prilaren.com.pack.helper.history;

/**
 * One entry of an undo manager's stacks. type tells what was changed; each manager numbers its
 * own types.
 */
public class HistoryEntry {
    public int type;

    public HistoryEntry(int type) {
        this.type = type;
    }
}
