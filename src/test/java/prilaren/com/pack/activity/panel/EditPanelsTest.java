/*
 * Exercises the editor's bottom panels one at a time: opacity, feather, filter, outline, shadow,
 * brush, crop and template. Each panel is attached to a fresh RelativeLayout that is set as the
 * activity's content. Each test wires a listener that appends to a shared log and drives the panel
 * through real touches, clicks and undo or redo calls. It then compares the whole log, which fixes
 * both the values reported and their order. The drag helper turns a target progress into a touch
 * position on the seek bar, and pumpUntil lets background loads finish before a list is tapped.
 */
package prilaren.com.pack.activity.panel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.accordion.mockup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import prilaren.com.pack.activity.custom.MockupCustomActivityTest;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.helper.history.feather.FeatherSource;
import prilaren.com.pack.helper.history.filter.FilterSource;
import prilaren.com.pack.helper.history.opacity.OpacityHistory;
import prilaren.com.pack.helper.history.outline.OutlineHistory;
import prilaren.com.pack.helper.history.shadow.ShadowEditHistory;
import prilaren.com.pack.utils.AspectFitUtils;
import prilaren.com.pack.view.sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
public class EditPanelsTest {

    private Activity activity;
    private RelativeLayout parent;
    private final List<String> log = new ArrayList<>();

    @Before
    public void setUp() {
        // JUnit builds a new instance for each test, so the activity, the parent and the log all
        // start fresh every time.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new RelativeLayout(activity);
        activity.setContentView(parent);
    }

    @Test
    public void opacityDragIsLiveUndoRestoresTheStartAndCloseCancels() {
        OpacityPanel panel = new OpacityPanel(activity, parent, new OpacityHistory());
        panel.setListener(new OpacityPanel.OpacityPanelListener() {
            public void onVisibleChanged(boolean visible) { log.add("visible " + visible); }
            public void onStateChanged(boolean canUndo, boolean canRedo) { }
            public void onConfirm(boolean isConfirm) { log.add("confirm " + isConfirm); }
            public void onValueChanged(float newOpacity) { log.add("value " + newOpacity); }
        });
        // 0.5 shows as progress 50, so the bar runs from 0 to 100 and the drag to 80 reports 0.8.
        panel.setProgress(0.5f);
        panel.show();
        drag(parent.findViewById(R.id.seekbar), 80);
        // Undo returns to the value from before the drag and reports it again (0.5); the close
        // button then hides the panel and confirms false.
        panel.undo();
        assertEquals(50, ((SeekBar) parent.findViewById(R.id.seekbar)).getProgress());
        parent.findViewById(R.id.ivClose).performClick();
        assertEquals(List.of("visible true", "value 0.8", "value 0.5", "visible false", "confirm false"), log);
    }

    @Test
    public void featherDragIsRecordedForTheHostsUndoAndDoneClearsTheHistory() {
        FeatherSource source = new FeatherSource();
        FeatherPanel panel = new FeatherPanel(activity, parent, source);
        panel.setCallback(new FeatherPanel.FeatherCallback() {
            public void onVisibilityChanged(boolean v) { }
            public void onStateChanged(boolean canUndo, boolean canRedo) { }
            public void onConfirmed(boolean confirmed) { log.add("confirmed " + confirmed); }
            public void onParamsChanged(FeatherParams p) { log.add("feather " + p.feather); }
        });
        panel.setTag("t");
        // Starting at 10, the drag to 40 is reported live and recorded in the FeatherSource that
        // the test holds.
        panel.setParams(new FeatherParams(10));
        panel.show();
        drag(parent.findViewById(R.id.seekbar), 40);
        // Undo goes through the source rather than the panel, yet it still moves the bar back and
        // reports feather 10.
        assertTrue(source.undo());
        assertEquals(10, ((SeekBar) parent.findViewById(R.id.seekbar)).getProgress());
        parent.findViewById(R.id.ivDone).performClick();
        assertEquals(List.of("feather 40", "feather 10", "confirmed true"), log);
        // After Done there is nothing left to redo, so confirming clears the session's history.
        assertFalse(source.canRedo());
    }

    @Test
    public void filterDoneIsRefusedForAProFilterAndConfirmsTheFreeOneTapped() {
        FilterSource source = new FilterSource();
        FilterPanel panel = new FilterPanel(activity, parent, source, 2);
        panel.setCallback(new FilterPanel.FilterCallback() {
            public void onVisibilityChanged(boolean v) { }
            public void onStateChanged(boolean canUndo, boolean canRedo) { }
            public void onConfirmed(boolean success) { log.add("confirmed " + success); }
            public void onFilterChanged(Filter filter) { log.add("filter " + filter.name); }
        });
        panel.setTag("t");
        Filter pro = new Filter();
        pro.name = "Film";
        // In this test, a state of 1 is what makes Film count as a pro filter.
        pro.state = 1;
        panel.setFilter(pro);
        panel.show();
        RecyclerView list = parent.findViewById(R.id.rvList);
        pumpUntil(() -> list.findViewHolderForAdapterPosition(0) != null);

        // With the pro filter selected, Done starts VipActivity instead of confirming, and no
        // confirmed entry is logged at this point.
        parent.findViewById(R.id.ivDone).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Item 0 is the none filter; tapping it is reported and recorded, then undo brings back
        // Film and redo restores the none filter.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        String none = Filter.getNoneFilter().name;
        assertTrue(source.undo());
        assertTrue(source.redo());
        parent.findViewById(R.id.ivDone).performClick();
        assertEquals(List.of("filter " + none, "filter Film", "filter " + none, "confirmed true"), log);
        // Done also leaves the filter history with nothing to undo.
        assertFalse(source.canUndo());
    }

    @Test
    public void outlineUndoOfTheSecondDragReturnsToTheFirstDragsSize() {
        OutlinePanel panel = new OutlinePanel(activity, parent, new OutlineHistory());
        panel.setListener(new OutlinePanel.OutlinePanelListener() {
            public void onVisibleChanged(boolean visible) { }
            public void onStateChanged(boolean canUndo, boolean canRedo) { }
            public void onConfirm(boolean isConfirm) { log.add("confirm " + isConfirm); }
            public void onStrawMode(boolean straw) { }
            public void onParamsChanged(OutlineParams p) { log.add("size " + p.sizePro); }
        });
        panel.setSource("t");
        OutlineParams params = new OutlineParams();
        params.sizePro = 10;
        params.color = Color.WHITE;
        // The panel starts at size 10 in white; each of the two drags below records its own step.
        panel.setParams(params);
        panel.show();
        SeekBar bar = parent.findViewById(R.id.seekbar);
        drag(bar, 30);
        drag(bar, 60);
        // Undo takes back only the last drag, so the size returns to 30 rather than 10; the back
        // button then cancels with confirm false.
        panel.undo();
        assertEquals(30, bar.getProgress());
        parent.findViewById(R.id.ivBack).performClick();
        assertEquals(List.of("size 30", "size 60", "size 30", "confirm false"), log);
    }

    @Test
    public void outlinePickerUndoReturnsToTheColourItsOwnOpeningFound() {
        List<Integer> colours = new ArrayList<>();
        OutlinePanel panel = new OutlinePanel(activity, parent, new OutlineHistory());
        panel.setListener(new OutlinePanel.OutlinePanelListener() {
            public void onVisibleChanged(boolean visible) { }
            public void onStateChanged(boolean canUndo, boolean canRedo) { }
            public void onConfirm(boolean isConfirm) { }
            public void onStrawMode(boolean straw) { }
            public void onParamsChanged(OutlineParams p) { colours.add(p.color); }
        });
        panel.setSource("t");
        OutlineParams params = new OutlineParams();
        params.color = 0xFF808080;
        panel.setParams(params);
        panel.show();
        int[] picked = new int[2];
        // Each pass opens the colour picker, nudges the colour once with the plus control,
        // confirms, and keeps the last colour reported.
        for (int session = 0; session < 2; session++) {
            parent.findViewById(R.id.ivModulation).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            picker.findViewById(R.id.iv_plus_1).performClick();
            picker.findViewById(R.id.tvDone).performClick();
            picked[session] = colours.get(colours.size() - 1);
        }
        // The second opening starts from the first session's colour, so its nudge gives a new
        // value, and one undo returns to picked[0] rather than the starting grey.
        assertNotEquals(picked[0], picked[1]);
        panel.undo();
        assertEquals(picked[0], (int) colours.get(colours.size() - 1));
    }

    @Test
    public void shadowOpacityTabDragAppliesAndUndoRedoAndDoneReport() {
        ShadowEditHistory history = new ShadowEditHistory();
        EditShadowPanel panel = new EditShadowPanel(activity, parent, history);
        panel.setListener(new EditShadowPanel.ShadowPanelListener() {
            public void onVisibilityChanged(boolean visible) { }
            public void onParamsChanged(ShadowParams p) { log.add("opacity " + p.opacityPro); }
            public void onTouchChanged(boolean touchStart, boolean isShadow) { }
            public void onConfirm(boolean apply) { log.add("confirm " + apply); }
            public void onStrawModeChanged(boolean enabled) { }
        });
        panel.setSourceTag("t");
        ShadowParams params = new ShadowParams();
        params.opacityPro = 40;
        params.color = Color.RED;
        panel.setShadowParams(params);
        panel.show();
        // The opacity tab puts opacityPro on the shared seek bar, so the bar shows the 40 set
        // above.
        parent.findViewById(R.id.tabOpacity).performClick();
        SeekBar bar = parent.findViewById(R.id.seekbar);
        assertEquals(40, bar.getProgress());
        drag(bar, 70);
        panel.onUndo();
        assertEquals(40, bar.getProgress());
        panel.onRedo();
        // After undo and redo the 70 is current again; Done then confirms true and leaves the
        // shadow history with nothing to undo.
        parent.findViewById(R.id.ivDone).performClick();
        // The drag is live, its record applies it again, then undo and redo.
        assertEquals(List.of("opacity 70", "opacity 70", "opacity 40", "opacity 70", "confirm true"), log);
        assertFalse(history.canUndo());
    }

    @Test
    public void brushDoneWithNothingDrawnExportsAnEmptyPathAndHides() {
        RelativeLayout canvas = new RelativeLayout(activity);
        parent.addView(canvas);
        // The panel sizes its drawing layer from the container, so the host builds it after layout.
        canvas.layout(0, 0, 200, 200);
        BrushPanel panel = new BrushPanel(activity, parent, canvas, 1);
        panel.setCallback(new BrushPanel.EditCallback() {
            public void onVisibilityChanged(boolean shown) { log.add("shown " + shown); }
            public void onUndoRedoStateChanged(boolean undoDisabled, boolean redoDisabled) { }
            public float mapScale(float scale) { return scale; }
            public Pair<PointF, Integer> snapPoint(float x, float y) { return null; }
            public void onExportResult(String path, AspectFitUtils.FitRect rect, StickerView sticker) {
                log.add("export [" + path + "] " + rect);
            }
            public void onDrawingStateChanged(boolean drawable) { }
        });
        // With no sticker set, Done exports an empty path and a null rect, and the panel then
        // hides.
        panel.setSticker(null);
        panel.show();
        parent.findViewById(R.id.ivDone).performClick();
        assertEquals(List.of("shown true", "export [] null", "shown false"), log);
        assertFalse(panel.isShowing());
    }

    @Test
    public void cropDragReportsTheMatrixLiveAndAtTheEndThenConfirms() {
        CropPanel panel = new CropPanel(activity, parent);
        List<float[]> matrices = new ArrayList<>();
        panel.setCallback(new CropPanel.CropCallback() {
            public void onVisibilityChanged(boolean v) { }
            public void onMatrixChanged(float[] values, boolean done) { matrices.add(values); log.add("done " + done); }
            public void onConfirmed(boolean confirmed) { log.add("confirmed " + confirmed); }
        });
        panel.setData(null, null);
        panel.setRotation(0);
        panel.show();
        // The first move stays on the down point and shifts nothing; the second move shifts the
        // view by (30 - 10, 40 - 10) = (20, 30).
        View touch = parent.findViewById(R.id.transform_view);
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 30, 40, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 30, 40, 0));
        parent.findViewById(R.id.ivDone).performClick();
        // The panel reports once during the drag with done false, once at the up with done true,
        // and then confirms.
        assertEquals(List.of("done false", "done true", "confirmed true"), log);
        // The values are a row-major 3 x 3 matrix with the translation in slots 2 and 5, here (20,
        // 30).
        assertArrayEquals(new float[]{1, 0, 20, 0, 1, 30, 0, 0, 1}, matrices.get(1), 0.001f);
        // The values the panel started from stay identity, as given by null data and a rotation of
        // 0.
        assertArrayEquals(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1}, panel.getOriginValues(), 0.001f);
    }

    @Test
    public void tappingABundledTemplateChoosesIt() {
        TemplatePanel panel = new TemplatePanel(activity, parent);
        List<TemplateProject> chosen = new ArrayList<>();
        panel.setListener(new TemplatePanel.TemplatePanelListener() {
            public void onVisibilityChanged(boolean visible) { log.add("visible " + visible); }
            public void onTemplateChosen(TemplateProject project) { chosen.add(project); }
            public void clearSelection() { log.add("clear"); }
            public boolean hasUnsavedEdits() { return false; }
        });
        panel.show();
        RecyclerView list = parent.findViewById(R.id.rvTemplate);
        // Templates load in the background, so the test pumps until the first item is bound before
        // tapping it.
        pumpUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing a template first clears the current selection; with no unsaved edits reported,
        // the choice goes straight to onTemplateChosen.
        assertEquals(List.of("visible true", "clear"), log);
        assertEquals(1, chosen.size());
        assertEquals("phone_1", chosen.get(0).name);
    }

    /**
     * A user drag: a finger down on the bar, moving to the place of the progress, and up there.
     */
    private static void drag(SeekBar bar, int to) {
        // Runs main-looper work that falls due within 400 ms, so the panel is shown and laid out
        // before the bar is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A hidden or zero-width bar would map every target to the left edge, so the helper fails
        // here instead.
        assertTrue(bar.isShown() && bar.getWidth() > 0);
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Progress maps linearly onto the track between the paddings. For example, with a 1000 px
        // track, min 0 and max 100, a target of 80 lands 800 px right of the left padding.
        float x = bar.getPaddingLeft() + width * (to - bar.getMin()) / (bar.getMax() - bar.getMin());
        float y = bar.getHeight() / 2f;
        // All three events hit the target point, so the bar takes that progress and the up ends
        // the drag as a user's would.
        bar.dispatchTouchEvent(MockupCustomActivityTest.event(MotionEvent.ACTION_DOWN, x, y));
        bar.dispatchTouchEvent(MockupCustomActivityTest.event(MotionEvent.ACTION_MOVE, x, y));
        bar.dispatchTouchEvent(MockupCustomActivityTest.event(MotionEvent.ACTION_UP, x, y));
    }

    /**
     * Lets background loads post their results and the views lay out, until done or about 10 s.
     */
    private void pumpUntil(BooleanSupplier done) {
        // The loop runs at most 1000 rounds of a 10 ms sleep, about 10 s in all, and then returns
        // without failing, leaving the caller's next step to fail.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                // A real sleep gives background threads time to finish, which idling the looper
                // alone would not.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The loop then runs what those threads posted to the main thread and lays out at 1080
            // x 1920, so the list can bind its first holders.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            parent.layout(0, 0, 1080, 1920);
        }
    }
}
