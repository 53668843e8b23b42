/*
 * A clip that holds an ordered list of child clips and keeps each child's parent link in step with
 * membership: adding or setting a child attaches it, and removing or replacing one detaches it. A
 * child with a parent is refused, so moving a clip between groups means removing it first. List
 * order is what bringChildToFront works on, moving a child to the last index. clone copies the
 * whole subtree.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClipGroup extends ClipBase implements IClipParent, Cloneable {
    /**
     * Order matters: bringChildToFront treats the last index as front.
     */
    private List<ClipBase> children = new ArrayList<>();

    public ClipGroup() {
        super();
    }

    public ClipGroup(int id){
        super(id);
    }

    @Override
    public final void addChild(int index, ClipBase child) {
        int nChild = this.children.size();
        // index may equal the size to append; with 3 children, 0 to 3 are accepted.
        if (child == null || index < 0 || index > nChild) {
            throw new IllegalArgumentException("child->" + child + " index->" + index + " nChild->" + nChild);
        }
        // A child must be detached first.
        if (child.getParent() != null) {
            throw new IllegalStateException("child parent->" + child.getParent());
        }
        this.children.add(index, child);
        child.setParent(this);
    }

    @Override
    public final void addChild(ClipBase child) {
        this.addChild(this.children.size(), child);
    }

    @Override
    public void bringChildToFront(ClipBase child) {
        // With 3 children this asks for index 2; once the child is removed the list has 2 items,
        // so inserting at 2 appends it.
        int nChild = this.getChildCount();
        this.bringChildTo(nChild - 1, child);
    }

    @Override
    public void bringChildTo(int toIndex, ClipBase child) {
        // If the child is already at toIndex, nothing happens. Otherwise it is removed and
        // inserted at toIndex.
        if (this.getChildCount() <= 0 || this.getChildAt(toIndex) != child) {
            this.removeChild(child);
            this.addChild(toIndex, child);
        }
    }

    @Nullable
    @Override
    public ClipGroup clone() {
        // super.clone leaves the copy pointing at the same list, so a new list is built. The
        // cloned children get the copy as their parent.
        ClipGroup group =  (ClipGroup)super.clone();
        if (group!=null&&children!=null){
            group.children = new ArrayList<>();
            for (ClipBase childClip : children) {
                group.addChild(childClip.clone());
            }
        }
        return group;
    }

    @Override
    public final void forEachChild(@NonNull Consumer<ClipBase> action) {
        for (ClipBase child : this.children) {
            action.accept(child);
        }
    }

    @Override
    public final ClipBase getChildAt(int index) {
        // Out-of-range indexes give null instead of throwing, so bringChildTo sees no match and
        // moves the child.
        if (index < 0 || index >= this.children.size()) {
            return null;
        }
        return this.children.get(index);
    }

    @Override
    public final int getChildCount() {
        return this.children.size();
    }

    @Override
    public int indexOfChild(ClipBase child) {
        // Matches by equals, that is same class and id, not by instance.
        return this.children.indexOf(child);
    }

    @Override
    public final ClipBase removeChild(int index) {
        int nChild = this.children.size();
        // Unlike getChildAt, a bad index throws here.
        if (index < 0 || index >= nChild) {
            throw new IllegalArgumentException("index->" + index + " nChild->" + nChild);
        }
        ClipBase child = this.children.remove(index);
        if (child != null) {
            child.setParent(null);
        }

        return child;
    }

    @Override
    public final boolean removeChild(ClipBase child) {
        if (child == null) {
            throw new IllegalArgumentException("child->null");
        }
        // List.remove matches by equals (class and id); the parent is cleared only if something
        // was removed.
        boolean removed = this.children.remove(child);
        if (removed) {
            child.setParent(null);
        }
        return removed;
    }

    @Override
    public void setChildAt(int index, ClipBase child) {
        int nChild = this.children.size();
        if (child == null || index < 0 || index > nChild) {
            throw new IllegalArgumentException("child->" + child + " index->" + index + " nChild->" + nChild);
        }
        if (child.getParent() != null) {
            throw new IllegalStateException("child parent->" + child.getParent());
        }
        // The replaced child is detached before the new one is attached.
        ClipBase old = this.children.set(index, child);
        if (old != null) {
            old.setParent(null);
        }
        child.setParent(this);
    }

    @Override
    public List<ClipBase> getChildren() {
        // Returns the live list, so changes made through it skip the parent bookkeeping.
        return children;
    }

    // JSON loading sets the children here, so each child gets its parent link.
    public void setChildren(List<ClipBase> children) {
        // The given list is used as is, not copied.
        this.children = children;
        forEachChild(child -> child.setParent(this));
    }

    @Override
    public boolean swapChildren(ClipBase child1, ClipBase child2) {
        int nChild = this.children.size();
        int index1 = -1, index2 = -1;
        // Unlike removeChild, matching is by instance; if child1 and child2 are the same instance
        // only index1 is found and nothing is swapped.
        for (int i = 0; i < nChild; i++) {
            ClipBase ci = this.children.get(i);
            if (child1 == ci) {
                index1 = i;
            } else if (child2 == ci) {
                index2 = i;
            }
            if (index1 != -1 && index2 != -1) {
                break;
            }
        }
        if (index1 != -1 && index2 != -1) {
            Collections.swap(this.children, index1, index2);
            return true;
        } else {
            return false;
        }
    }
}
