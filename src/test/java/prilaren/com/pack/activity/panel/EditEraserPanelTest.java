/*
 * Checks EditEraserPanel's whole stroke cycle with a logging listener. A down-move-up on the
 * panel's overlay is reported live in sticker-relative coordinates. The up triggers saveMask,
 * whose handler hands a bitmap back through recordHistory, so the stroke becomes an erase step in
 * the shared HistoryManager. Undoing that step before Done makes the panel report no edit. One log
 * list records every listener call, so any change in the order of calls fails the final assertion.
 */
package prilaren.com.pack.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.accordion.mockup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.helper.history.eraser.HistoryManager;
import prilaren.com.pack.helper.history.eraser.HistoryState;
import prilaren.com.pack.view.sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
public class EditEraserPanelTest {

    /**
     * Every listener call in the order it happened, compared whole at the end of the test.
     */
    private final List<String> log = new ArrayList<>();
    private EditEraserPanel panel;
    /**
     * The erasePath that saveMask received, later matched against the path stored in the history
     * step.
     */
    private String savedPath;

    @Test
    public void strokeOnTheStickerIsAppliedLiveSavedAsAnEraseStepAndUndoneToTheStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        // The canvas is left detached, so it keeps this size while the panel adds its overlays.
        RelativeLayout canvas = new RelativeLayout(activity);
        canvas.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 1000, 1600);
        // The sticker covers canvas x 300 to 700 and y 600 to 1000. A canvas point maps to ((x -
        // 300) / 400, (y - 600) / 400), so (500, 800) gives (0.5, 0.5) and x 600 gives 0.75.
        VisibilityParams params = new VisibilityParams();
        params.area.x = 300;
        params.area.y = 600;
        params.area.w = 400;
        params.area.h = 400;
        StickerView stickerView = new StickerView(activity);
        stickerView.setSticker(new Sticker(params, new ImageClip()));
        HistoryManager history = new HistoryManager();

        panel = new EditEraserPanel(activity, parent, canvas, history);
        panel.setListener(new EditEraserPanel.EraserPanelListener() {
            // No snap target is returned, so touches are used where they land, and scaleRadius
            // always answers 1.
            public Pair<PointF, Integer> hitTest(float x, float y) { return null; }
            public void applyAutoErase(EraserParams p, int sessionId) { }
            public void applyParams(EraserParams p, boolean apply, boolean reset) {
                String point = p.currP == null ? "-" : p.currP.x + "," + p.currP.y;
                log.add("apply " + p.actionEvent + " " + point + " " + apply + " " + reset + " " + p.erasePath);
            }
            public void confirmEdit(boolean edited, EraserParams p) { log.add("confirm " + edited); }
            public void updateUndoRedo(boolean canUndo, boolean canRedo) { log.add("undoRedo " + canUndo + " " + canRedo); }
            public void saveMask(EraserParams p) {
                // As the host does: take the mask the stroke left and hand it back for the history.
                savedPath = p.erasePath;
                log.add("save " + p.mode);
                // Recording happens inside the callback, so the log shows save and its undo/redo
                // update before the panel reports the up event as apply 1.
                panel.recordHistory(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), p);
            }
            public void setTouchEnabled(boolean enabled) { log.add("touch " + enabled); }
            public float scaleRadius(float value) { return 1f; }
        });
        panel.setSessionTag("t");
        panel.setSticker(stickerView);
        panel.showPanel();

        // The panel's touch overlay is the first view it added to the canvas. The sticker's centre
        // is canvas (500, 800), i.e. (0.5, 0.5) in the sticker; x 600 is 0.75.
        View overlay = canvas.getChildAt(0);
        touch(overlay, MotionEvent.ACTION_DOWN, 500, 800);
        touch(overlay, MotionEvent.ACTION_MOVE, 600, 800);
        touch(overlay, MotionEvent.ACTION_UP, 600, 800);

        assertNotNull(savedPath);
        // The newest step is the erase just recorded, carrying the saved mask path and action 1,
        // which is MotionEvent.ACTION_UP.
        HistoryState step = history.getCurrent();
        assertEquals(HistoryState.TYPE_ERASE, step.type);
        assertEquals(savedPath, step.params.erasePath);
        assertEquals(1, step.params.actionEvent);

        // Undone to the start, Done reports no edit.
        history.undo();
        parent.findViewById(R.id.ivDone).performClick();

        // Actions follow MotionEvent's constants: down is 0, move is 2 and up is 1. erasePath
        // stays null in every live apply. After Done the panel disables touch and reports both
        // undo and redo off.
        assertEquals(List.of(
                "touch true", "undoRedo true true",
                "apply 0 0.5,0.5 false false null",
                "apply 2 0.75,0.5 false false null",
                "save 0", "undoRedo true false",
                "apply 1 0.75,0.5 false false null",
                "apply 1 - true true null", "undoRedo false true",
                "confirm false", "touch false", "undoRedo false false"), log);
    }

    /**
     * Each event is stamped with the current uptime and recycled as soon as it has been
     * dispatched.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
