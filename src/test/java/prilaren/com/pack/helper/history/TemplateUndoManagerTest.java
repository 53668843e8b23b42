/*
 * Tests that TemplateUndoManager sends each recorded clip change back to the editor method that
 * matches the clip's kind. The proxy editor ignores state notifications and records the other
 * calls with their flag argument. Undo works from the newest record back, and redo reapplies the
 * last undone one.
 */
package prilaren.com.pack.helper.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.TextClip;

@RunWith(RobolectricTestRunner.class)
public class TemplateUndoManagerTest {

    @Test
    public void clipChangesUndoByTheirKindIncludingAColourChange() {
        List<String> calls = new ArrayList<>();
        TemplateUndoManager manager = TemplateUndoManager.getInstance();
        manager.editor = (TemplateEditor) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TemplateEditor.class},
                (proxy, method, args) -> {
                    // State notifications are left out so that the list holds only the clip
                    // dispatches.
                    if (!method.getName().equals("onHistoryStateChanged")) {
                        calls.add(method.getName() + " " + args[1]);
                    }
                    return null;
                });
        manager.recordClipChange(new TextClip(), new TextClip());
        manager.recordClipChange(new ImageColorClip(), new ImageColorClip());

        assertTrue(manager.undo());
        assertTrue(manager.undo());
        assertTrue(manager.redo());
        // The first undo takes the colour change (recorded last), the second takes the text
        // change, and redo reapplies the text change with its flag false.
        assertEquals(List.of("undoRedoColor true", "undoRedoText true", "undoRedoText false"), calls);
    }
}
