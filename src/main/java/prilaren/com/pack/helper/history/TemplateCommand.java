/*
 * Records a template switch for undo, so either side can be rebuilt. It holds the group values
 * from before and after in TemplateHelper's shape, the box params, both projects and the selected
 * group.
 */
package prilaren.com.pack.helper.history;

import android.util.Pair;

import java.util.Map;

import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.template.TemplateProject;

/**
 * A switch to another template (type 10): the clips carried over before and after, keyed by group
 * and index, the group params before and after, both projects and the group selected last.
 */
public class TemplateCommand extends HistoryEntry {
    public Map<String, Map<Integer, ClipBase>> groupValueOld;
    public Map<String, Map<Integer, ClipBase>> groupValueNew;
    /**
     * A single map by clip id, shaped like the result of TemplateHelper.getAllBoxParams; first
     * holds clip params, second layer params.
     */
    public Map<Integer, Pair<VisibilityParams, VisibilityParams>> groupIndexVisiblePair;
    public TemplateProject oldProject;
    public TemplateProject newProject;
    /**
     * Passed along with the group values, as TemplateHelper's four-argument constructor also takes
     * a current index.
     */
    public int recentGroupIndex;

    public TemplateCommand(Map<String, Map<Integer, ClipBase>> groupValueOld,
                           Map<String, Map<Integer, ClipBase>> groupValueNew,
                           Map<Integer, Pair<VisibilityParams, VisibilityParams>> groupIndexVisiblePair,
                           TemplateProject oldProject, TemplateProject newProject, int recentGroupIndex) {
        super(10);
        this.groupValueOld = groupValueOld;
        this.groupValueNew = groupValueNew;
        this.groupIndexVisiblePair = groupIndexVisiblePair;
        this.oldProject = oldProject;
        this.newProject = newProject;
        this.recentGroupIndex = recentGroupIndex;
    }
}
