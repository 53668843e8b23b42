/*
 * Declares the operations of a clip container that keeps its children in drawing order: adding,
 * moving, swapping, removing, walking and looking them up by index.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import java.util.List;

/**
 * A clip that holds an ordered list of child clips; the last index is the front.
 */
public interface IClipParent {

    void addChild(int index, ClipBase child);

    void addChild(ClipBase child);

    /**
     * Moves the child to the last index, which is the front.
     */
    void bringChildToFront(ClipBase child);

    void bringChildTo(int toIndex, ClipBase child);

    void forEachChild(@NonNull Consumer<ClipBase> action);

    ClipBase getChildAt(int index);

    int getChildCount();

    int indexOfChild(ClipBase child);

    ClipBase removeChild(int index);

    boolean removeChild(ClipBase child);

    void setChildAt(int index, ClipBase child);

    List<ClipBase> getChildren();

    boolean swapChildren(ClipBase child1, ClipBase child2);
}
