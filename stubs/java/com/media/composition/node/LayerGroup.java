// Stand-in for the GL render engine: a layer with ordered children, the first drawn lowest.
package com.media.composition.node;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.layer.BlendLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group is also a BlendLayer, so it can take a filter and effects that apply to its children
 * as a whole.
 */
public abstract class LayerGroup extends BlendLayer {

    private final List<Layer> children = new ArrayList<>();
    private boolean clipEnabled = true;
    private Layer content;

    protected LayerGroup(FrameCache frameCache) {
        super(frameCache);
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * @return the child at index, or null when there is none
     */
    public Layer getChildAt(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    /**
     * The children in draw order, as a read-only view.
     */
    public List<Layer> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * @return the child's index, or -1 when it is not a child
     */
    public int indexOfChild(Layer child) {
        return children.indexOf(child);
    }

    /**
     * Swaps the draw order of two children.
     *
     * @return false, changing nothing, when either is not a child
     */
    public boolean swapChildren(Layer a, Layer b) {
        int i = children.indexOf(a);
        int j = children.indexOf(b);
        if (i < 0 || j < 0) {
            return false;
        }
        Collections.swap(children, i, j);
        return true;
    }

    /**
     * The group's own content, drawn below its children and not one of them; null for none.
     */
    public void setContent(Layer content) {
        this.content = content;
    }

    /**
     * Appends the child, so it draws above the others.
     */
    public void addChild(Layer child) {
        addChild(children.size(), child);
    }

    /**
     * Inserts the child at index; a child of another group is taken out of it first.
     */
    public void addChild(int index, Layer child) {
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        children.add(index, child);
        child.parent = this;
    }

    /**
     * Whether the children are clipped to the group's bounds.
     */
    public void setClipEnabled(boolean clipEnabled) {
        this.clipEnabled = clipEnabled;
    }

    /**
     * Releases the children, last first, then the group itself.
     */
    @Override
    public void release() {
        for (int i = children.size() - 1; i >= 0; i--) {
            children.get(i).release();
        }
        super.release();
    }

    void removeChild(Layer child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }
}
