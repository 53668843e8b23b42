/*
 * Tests the ClipUndoManager singleton with a dynamic-proxy ClipEditor that records each call's
 * method name, together with its second argument when there are two. The test records changes,
 * walks undo and redo, and then compares the exact call sequence.
 */
package prilaren.com.pack.helper.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.clip.ImageClip;

@RunWith(RobolectricTestRunner.class)
public class ClipUndoManagerTest {

    @Test
    public void undoAndRedoHandTheRecordedChangeToTheEditor() {
        List<String> calls = new ArrayList<>();
        ClipUndoManager manager = ClipUndoManager.getInstance();
        manager.editor = (ClipEditor) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ClipEditor.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args.length == 2 ? " " + args[1] : ""));
                    return null;
                });
        ImageClip before = new ImageClip();
        ImageClip after = new ImageClip();
        manager.recordOpacity(before, after);
        manager.recordOpacity(null, null);

        // Each undo or redo first notifies the history state and then calls undoRedoOpacity, whose
        // flag is true on undo and false on redo.
        assertTrue(manager.undo());
        assertTrue(manager.redo());
        assertTrue(manager.undo());
        // Only one record made it onto the stack, so a second undo has nothing left and returns
        // false.
        assertFalse(manager.undo());
        manager.recordFeather(before, after);
        // The new record drops the redo history, so redo fails and the record adds only one more
        // state notification to the list.
        assertFalse(manager.redo());
        // onHistoryStateChanged is shown with its canRedo flag; the null record is skipped.
        assertEquals(List.of("onHistoryStateChanged false", "onHistoryStateChanged true", "undoRedoOpacity true",
                "onHistoryStateChanged false", "undoRedoOpacity false", "onHistoryStateChanged true",
                "undoRedoOpacity true", "onHistoryStateChanged false"), calls);
    }
}
