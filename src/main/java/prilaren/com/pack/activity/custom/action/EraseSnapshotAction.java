/*
 * Holds the preview's translation and scale before and after one pan or zoom, so undo can restore
 * the first set and redo the second.
 */
package prilaren.com.pack.activity.custom.action;

/**
 * A pan and zoom of the preview while erasing: the transform before and after it.
 */
public class EraseSnapshotAction extends EditAction {
    /**
     * Old and new values pair by axis and scale, in the order the constructor takes them.
     */
    public final float oldTranslateX;
    public final float oldTranslateY;
    public final float oldScale;
    public final float newTranslateX;
    public final float newTranslateY;
    public final float newScale;

    public EraseSnapshotAction(float oldTranslateX, float oldTranslateY, float oldScale,
                               float newTranslateX, float newTranslateY, float newScale) {
        this.oldTranslateX = oldTranslateX;
        this.oldTranslateY = oldTranslateY;
        this.oldScale = oldScale;
        this.newTranslateX = newTranslateX;
        this.newTranslateY = newTranslateY;
        this.newScale = newScale;
    }
}
