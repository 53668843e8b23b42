/*
 * Holds what a template switch keeps from the old template and hands it to the new one. The editor
 * fills it through the setters while leaving the old template. While binding the new one it reads
 * back clips by index, params by clip id and the start box. getGroupValues and getAllBoxParams
 * copy the state out in the shape the four-argument constructor takes back, so a switch can be
 * recorded and later replayed.
 */
package prilaren.com.pack.helper;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.VisibilityParams;

/**
 * Carries the user's content from one template to the next: the background clip, the colour
 * clips and picture-box clips by index, each box's clip and layer params by clip id, and the
 * current box index. A helper made to restore a saved edit also hands the clip ids on.
 */
public class TemplateHelper {

    /**
     * Group keys shared by getGroupValues and the four-argument constructor.
     */
    private static final String BG = "bg";
    private static final String COLOR = "color";
    private static final String BOX = "box";
    private final boolean restoring;
    private ClipBase bgClip;
    private final Map<Integer, ClipBase> colorClips = new HashMap<>();
    private final Map<Integer, ClipBase> boxClips = new HashMap<>();
    /**
     * Keyed by clip id, not by box index as boxClips is; first holds the clip's params, second its
     * layer's.
     */
    private final Map<Integer, Pair<VisibilityParams, VisibilityParams>> boxParams = new HashMap<>();
    private int currentIndex;

    public TemplateHelper(boolean restoring) {
        this.restoring = restoring;
    }

    /**
     * A helper holding what getGroupValues and getAllBoxParams gave, e.g. to put a template
     * switch back.
     */
    public TemplateHelper(boolean restoring, Map<String, Map<Integer, ClipBase>> groupValues,
                          Map<Integer, Pair<VisibilityParams, VisibilityParams>> boxParams, int currentIndex) {
        this(restoring);
        // groupValues must hold all three keys, as getGroupValues always provides them; an empty
        // bg map leaves bgClip null.
        bgClip = groupValues.get(BG).get(0);
        colorClips.putAll(groupValues.get(COLOR));
        boxClips.putAll(groupValues.get(BOX));
        this.boxParams.putAll(boxParams);
        this.currentIndex = currentIndex;
    }

    /**
     * The kept clips by kind: the background under "bg" (index 0), the colour and box clips by
     * index under "color" and "box".
     */
    public Map<String, Map<Integer, ClipBase>> getGroupValues() {
        // Each group gets a fresh map, so callers can change the result without touching the
        // helper; the clips themselves are shared.
        Map<String, Map<Integer, ClipBase>> values = new HashMap<>();
        values.put(BG, new HashMap<>());
        if (bgClip != null) {
            values.get(BG).put(0, bgClip);
        }
        values.put(COLOR, new HashMap<>(colorClips));
        values.put(BOX, new HashMap<>(boxClips));
        return values;
    }

    /**
     * The clip and layer params of each kept box clip, by clip id.
     */
    public Map<Integer, Pair<VisibilityParams, VisibilityParams>> getAllBoxParams() {
        return new HashMap<>(boxParams);
    }

    /**
     * Whether the next template takes over the ids and saved params of the clips it binds.
     */
    public boolean isRestoring() {
        return restoring;
    }

    /**
     * The box selected first in a template with boxCount boxes: the current index when the
     * template has such a box, else the first box.
     */
    public int getStartIndex(int boxCount) {
        // For example, current index 3 in a 2-box template gives 0, and current index 1 gives 1.
        return currentIndex < boxCount ? currentIndex : 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public ClipBase getBgClip() {
        return bgClip;
    }

    public void setBgClip(ClipBase bgClip) {
        this.bgClip = bgClip;
    }

    /**
     * @return the colour clip kept for index, or null
     */
    public ClipBase getColorClip(int index) {
        return colorClips.get(index);
    }

    public void setColorClip(int index, ClipBase clip) {
        // A later put for the same index replaces the earlier clip.
        colorClips.put(index, clip);
    }

    /**
     * @return the box clip kept for index, or null
     */
    public ClipBase getBoxClip(int index) {
        return boxClips.get(index);
    }

    public void setBoxClip(int index, ClipBase clip) {
        boxClips.put(index, clip);
    }

    /**
     * @return the clip params (first) and layer params (second) kept for the box clip, or null
     */
    public Pair<VisibilityParams, VisibilityParams> getBoxParams(int clipId) {
        return boxParams.get(clipId);
    }

    public void setBoxParams(int clipId, VisibilityParams clipParams, VisibilityParams layerParams) {
        boxParams.put(clipId, Pair.create(clipParams, layerParams));
    }

    /**
     * Whether the helper keeps exactly boxCount box clips.
     */
    public boolean hasBoxCount(int boxCount) {
        // Counts kept index entries, so setting the same index twice counts only once.
        return boxClips.size() == boxCount;
    }
}
