/*
 * Robolectric tests that drive the design editor with touches on its window and check stickers,
 * panels, undo and redo, the eraser, the brush and saving. Every test opens the bundled design:
 * the activity is set up, given a SurfaceTexture and awaited until its designer is ready with both
 * stickers laid out and given layers. The menu's children are opened by index; the shown code
 * treats 0 to 4 as opacity, feather, filter, outline and shadow (matching VALUES), 5 as the eraser
 * and 6 as the brush. Panels slide in, so panel() idles the looper before reading the one shown,
 * and asynchronous results are polled with the shared waitFor helper. Undo history lives in the
 * ClipUndoManager singleton, and saved designs are read back through DataManager and the design's
 * JSON file.
 */
package prilaren.com.pack.activity.design;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prilaren.com.pack.activity.custom.MockupCustomActivityTest.event;
import static prilaren.com.pack.activity.custom.MockupCustomActivityTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.accordion.mockup.R;
import com.common.utils.json.JsonUtils;
import com.media.composition.layer.BlendLayer;
import com.media.composition.node.Layer;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.media.composition.layer.TextLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.config.DataManager;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.helper.history.ClipCommand;
import prilaren.com.pack.helper.history.ClipUndoManager;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.dialog.EraserGuideDialog;
import prilaren.com.pack.dialog.Fingers;
import prilaren.com.pack.dialog.VipBrushDialog;
import prilaren.com.pack.preview.EraserEffect;
import prilaren.com.pack.preview.StickerDesigner;
import prilaren.com.pack.view.BrushPreviewView;
import prilaren.com.pack.view.ColorCircleView;
import prilaren.com.pack.view.TouchPointView;
import prilaren.com.pack.view.sticker.StickerView;

/**
 * Tests share the event and waitFor helpers of the mockup tests; some switch to native graphics to
 * read mask pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignEditActivityTest {

    /**
     * Replaced on each open call; its pause, stop and destroy make the activity save the design.
     */
    private org.robolectric.android.controller.ActivityController<DesignEditActivity> controller;
    private DesignEditActivity activity;
    /**
     * Taken from the activity once it exists and used for layers, selection and render-thread
     * requests.
     */
    private StickerDesigner designer;

    @Before
    public void open() {
        // A fresh start: the bundled design's images go to this test's files folder.
        ReflectionHelpers.setField(ConfigManager.getInstance(), "selectedDesignGroups", null);
        open(null);
    }

    /**
     * A null id opens the bundled design; a given id is put on the intent.
     */
    private void open(Long designId) {
        android.content.Intent intent = new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), DesignEditActivity.class);
        if (designId != null) {
            intent.putExtra(DesignEditActivity.EXTRA_DESIGN_ID, designId);
        }
        controller = Robolectric.buildActivity(DesignEditActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> activity.getDesigner() != null);
        TextureView textureView = activity.findViewById(R.id.textureView);
        // No surface appears on its own under Robolectric, so the listener is called by hand with
        // the TextureView's laid-out size.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), textureView.getWidth(), textureView.getHeight());
        designer = activity.getDesigner();
        // The wait holds until both stickers exist, the second has a width, and each sticker's
        // clip id has a layer in the designer.
        waitFor(() -> designer.isReady() && stickers().size() == 2 && stickers().get(1).getWidth() > 0
                && stickers().stream().allMatch(sticker -> designer.getLayer(sticker.getSticker().clip.id) != null));
    }

    /**
     * Only StickerView children are kept, in child order, so index 0 is the lowest sticker.
     */
    private List<StickerView> stickers() {
        ViewGroup layout = activity.findViewById(R.id.stickersLayout);
        List<StickerView> list = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof StickerView) {
                list.add((StickerView) layout.getChildAt(i));
            }
        }
        return list;
    }

    /**
     * Sent through the decor view so that the window's own hit testing picks the view under the
     * finger.
     */
    private void touch(int action, float... xy) {
        activity.getWindow().getDecorView().dispatchTouchEvent(event(action, xy));
    }

    /**
     * The centre of the view on the screen.
     */
    private static float[] centre(View view) {
        // getX and getY include translation, so a sticker that has been moved is found where it
        // now stands.
        int[] location = new int[2];
        ((View) view.getParent()).getLocationOnScreen(location);
        return new float[]{location[0] + view.getX() + view.getWidth() / 2f, location[1] + view.getY() + view.getHeight() / 2f};
    }

    /**
     * Down and up at one point with no move between them.
     */
    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void tap(View view) {
        float[] c = centre(view);
        tap(c[0], c[1]);
    }

    /**
     * A finger on the screen's undo or redo button once it is on, as it takes a finger only then.
     */
    private void press(int button) {
        View view = activity.findViewById(button);
        waitFor(view::isEnabled);
        tap(view);
    }

    /**
     * Answers the first sticker whose clip is of the type, and fails the test, naming the type, if
     * none is.
     */
    private StickerView stickerOf(Class<?> type) {
        for (StickerView sticker : stickers()) {
            if (type.isInstance(sticker.getSticker().clip)) {
                return sticker;
            }
        }
        throw new AssertionError(type);
    }

    @Test
    public void opensTheBundledDesignWithItsStickersTextIncluded() {
        StickerView text = stickerOf(TextClip.class);
        assertEquals("Sale", ((TextClip) text.getSticker().clip).textExtra.text);
        // The message prints the layer, so a failure shows what was built instead of a TextLayer.
        assertTrue(String.valueOf(designer.getLayer(text.getSticker().clip.id)), designer.getLayer(text.getSticker().clip.id) instanceof TextLayer);
        assertNotNull(designer.getLayer(stickerOf(GraphicClip.class).getSticker().clip.id));
    }

    @Test
    public void tapsSelectOneStickerThenAnotherWhichDragAndPinchMove() {
        StickerView graphic = stickerOf(GraphicClip.class);
        StickerView text = stickerOf(TextClip.class);
        tap(graphic);
        assertEquals(graphic, designer.getSelectedSticker());
        tap(text);
        assertEquals(text, designer.getSelectedSticker());

        // The drag moves 30 px in two steps; area.x is expected to follow it in the same pixels,
        // within 1.5.
        float[] c = centre(text);
        float x = text.getSticker().clip.visibilityParams.area.x;
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_MOVE, c[0] + 15, c[1]);
        touch(MotionEvent.ACTION_MOVE, c[0] + 30, c[1]);
        touch(MotionEvent.ACTION_UP, c[0] + 30, c[1]);
        assertEquals(x + 30, text.getSticker().clip.visibilityParams.area.x, 1.5f);

        c = centre(text);
        float w = text.getSticker().clip.visibilityParams.area.w;
        // Two fingers 20 px apart around the centre spread to 40 px, which doubles the distance;
        // the width must grow by more than half.
        touch(MotionEvent.ACTION_DOWN, c[0] - 10, c[1]);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - 10, c[1], c[0] + 10, c[1]);
        touch(MotionEvent.ACTION_MOVE, c[0] - 20, c[1], c[0] + 20, c[1]);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - 20, c[1], c[0] + 20, c[1]);
        touch(MotionEvent.ACTION_UP, c[0] - 20, c[1]);
        assertTrue(text.getSticker().clip.visibilityParams.area.w > 1.5f * w);

        int[] canvas = new int[2];
        activity.findViewById(R.id.stickersLayout).getLocationOnScreen(canvas);
        // A tap 2 px inside the canvas's top-left corner lands on no sticker and clears the
        // selection.
        tap(canvas[0] + 2, canvas[1] + 2);
        assertNull(designer.getSelectedSticker());
    }

    /**
     * The design last kept in DataManager, as its file holds it.
     */
    private static Design saved() throws java.io.IOException {
        // The ids are written once the design is in the loaded list, so the list is asked for then.
        File ids = new File(prilaren.com.pack.config.FileManager.getInstance().getDesignPath() + "designIds.json");
        // Waiting for the ids file first keeps getDesigns from answering before the design has
        // been added.
        waitFor(ids::exists);
        List<Design> kept = new ArrayList<>();
        DataManager.getInstance().getDesigns(kept::addAll);
        waitFor(() -> !kept.isEmpty());
        // The last design in the loaded list is read back from its own info file.
        return JsonUtils.readFromFile(new File(Design.getInfoPath(kept.get(kept.size() - 1).id)), Design.class);
    }

    @Test
    public void theDesignLeftOpensAgainByItsIdAsItWasLeft() throws java.io.IOException {
        StickerView text = stickerOf(TextClip.class);
        tap(text);
        float[] c = centre(text);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_MOVE, c[0] + 20, c[1] + 20);
        touch(MotionEvent.ACTION_UP, c[0] + 20, c[1] + 20);
        // The x after the drag, which both the saved file and the reopened design must hold.
        float x = text.getSticker().clip.visibilityParams.area.x;
        // Tearing the activity down is what makes it save the design it leaves.
        controller.pause().stop().destroy();

        Design saved = saved();
        long id = saved.id;
        // Child 1 of the saved stickers is the text sticker.
        assertEquals(x, saved.clipStickers.getChildAt(1).visibilityParams.area.x, 0.5f);
        open(id);
        assertEquals(x, stickerOf(TextClip.class).getSticker().clip.visibilityParams.area.x, 0.5f);
    }

    /**
     * The panel that shows, once the slides have ended.
     */
    private View panel() {
        // 400 ms of fake time lets the slide animations end, so only the panel left open is
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ViewGroup container = activity.findViewById(R.id.panelContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return container.getChildAt(i);
            }
        }
        // Null when no panel shows, which tests use to see that a panel closed or never opened.
        return null;
    }

    /**
     * A finger along the panel's bar from 30% of it to the given fraction.
     */
    private void slide(View bar, float to) {
        // The finger goes from 30% of the bar's width through the midpoint to the target; for a
        // target of 0.7 it moves at 0.5 and then 0.7 of the width.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, bar.getWidth() * 0.3f, y));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, bar.getWidth() * (0.3f + to) / 2, y));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, bar.getWidth() * to, y));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, bar.getWidth() * to, y));
    }

    private void openPanel(int item) {
        // The filter position defaults to 1, the first filter after none.
        openPanel(item, 1);
    }

    /**
     * Opens the panel of the menu item and moves its control: its bar, or the filter at the
     * position of the list.
     */
    private void openPanel(int item, int filter) {
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(item));
        View panel = panel();
        // Item 2's panel is a filter list, so the holder at the position is waited for and tapped
        // instead of a bar being slid.
        if (item == 2) {
            RecyclerView list = panel.findViewById(R.id.rvList);
            waitFor(() -> list.findViewHolderForAdapterPosition(filter) != null);
            Fingers.tap(list.findViewHolderForAdapterPosition(filter).itemView);
        } else {
            // The shadow panel first switches to its opacity tab, whose bar is then read from the
            // panel shown after the switch.
            if (item == 4) {
                Fingers.tap(panel.findViewById(R.id.tabOpacity));
                panel = panel();
            }
            // Every bar goes to 70% of its width.
            slide(panel.findViewById(R.id.seekbar), 0.7f);
        }
    }

    /**
     * Taps the first of the ids that the open panel holds, and taps nothing if it holds none of
     * them.
     */
    private void clickPanelButton(int... ids) {
        View panel = panel();
        for (int id : ids) {
            if (panel.findViewById(id) != null) {
                Fingers.tap(panel.findViewById(id));
                return;
            }
        }
    }

    /**
     * What the panel of each menu item changes on a clip.
     */
    private static final List<Function<ClipBase, Object>> VALUES = List.of(
            c -> Math.round(c.visibilityParams.opacity * 100),
            c -> c.featherParams == null ? 0 : c.featherParams.feather,
            c -> c.filter == null ? "none" : c.filter.name,
            c -> c.outlineParams == null ? 0 : c.outlineParams.sizePro,
            c -> c.shadowParams == null ? 0 : c.shadowParams.opacityPro);

    /**
     * Opens the item's panel, moves its control and waits for the clip to change live; the value
     * it had.
     */
    private Object changeLive(ClipBase clip, int item) {
        // The value is read before the panel opens, and the wait ends once the live change reaches
        // the clip.
        Function<ClipBase, Object> value = VALUES.get(item);
        Object before = value.apply(clip);
        openPanel(item);
        waitFor(() -> !before.equals(value.apply(clip)));
        return before;
    }

    @Test
    public void eachPanelFromItsMenuItemChangesTheStickerLiveCloseRestoresAndDoneKeeps() {
        StickerView graphic = stickerOf(GraphicClip.class);
        tap(graphic);
        ClipBase clip = graphic.getSticker().clip;
        // For each panel: change the value live, close to restore it, then change it again and
        // keep it with Done.
        for (int item = 0; item < VALUES.size(); item++) {
            Function<ClipBase, Object> value = VALUES.get(item);
            // The sticker's layer, whose effect count shows whether a panel added an effect.
            BlendLayer layer = (BlendLayer) designer.getLayer(clip.id);
            int effects = layer.getEffects().size();
            Object before = changeLive(clip, item);
            Object changed = value.apply(clip);
            // While a panel is open its live change adds one effect to the layer.
            waitFor(() -> layer.getEffects().size() == effects + 1);
            // A panel closes with either ivClose or ivBack, whichever it has.
            clickPanelButton(R.id.ivClose, R.id.ivBack);
            waitFor(() -> before.equals(value.apply(clip)));
            if (item > 0) {
                // Closed over no effect of its kind, the sticker keeps none.
                waitFor(() -> layer.getEffects().size() == effects);
            }

            openPanel(item);
            clickPanelButton(R.id.ivDone);
            waitFor(() -> changed.equals(value.apply(clip)));
            // A null panel after Done shows that the panel closed.
            assertNull(panel());
        }
    }

    @Test
    public void outlineAndShadowDoNotOpenOnATextSticker() {
        tap(stickerOf(TextClip.class));
        // Items 3 and 4 are outline and shadow, which open no panel for a text sticker.
        for (int item : new int[]{3, 4}) {
            Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(item));
            assertNull(panel());
        }
    }

    @Test
    public void shadowsStrawAndColourPickerShowOnlyOnItsColourTab() {
        tap(stickerOf(GraphicClip.class));
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(4));
        View panel = panel();
        // On the blur tab the straw and the colour picker are hidden, and on the colour tab both
        // show.
        Fingers.tap(panel.findViewById(R.id.tabBlur));
        assertFalse(panel.findViewById(R.id.tabStraw).isShown() || panel.findViewById(R.id.ivModulation).isShown());
        Fingers.tap(panel.findViewById(R.id.tabColor));
        assertTrue(panel.findViewById(R.id.tabStraw).isShown() && panel.findViewById(R.id.ivModulation).isShown());
    }

    /**
     * A tap on the sticker's replace icon, which opens the system's image picker; the picker's
     * answer comes back to the screen.
     */
    private void pick(StickerView sticker, int result, Intent answer) {
        // The extraIcon is read by reflection, and the started intent must be a pick;
        // receiveResult then hands the result back to the activity.
        tap((View) ReflectionHelpers.getField(sticker, "extraIcon"));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, result, answer);
    }

    @Test
    public void theReplaceIconPutsAPickedPictureInTheImageStickerAsOneStep() throws Exception {
        StickerView text = stickerOf(TextClip.class);
        tap(text);
        // A text sticker does not show the replace icon.
        assertFalse(((View) ReflectionHelpers.getField(text, "extraIcon")).isShown());

        StickerView graphic = stickerOf(GraphicClip.class);
        tap(graphic);
        Function<StickerView, String> picture = sticker -> ((GraphicClip) sticker.getSticker().clip).mediaMetadata.filePath;
        // The area as JSON text, so any change in its place or size is caught.
        Function<StickerView, String> area = sticker -> JsonUtils.writeValueAsString(sticker.getSticker().clip.visibilityParams.area);
        String before = picture.apply(graphic);
        String placed = area.apply(graphic);
        // A cancelled pick and a picture that is not there change nothing.
        pick(graphic, Activity.RESULT_CANCELED, null);
        // A file URI to a picture that does not exist, which must show the not-found toast.
        pick(graphic, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "missing.png"))));
        assertEquals(activity.getString(R.string.Image_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(before, picture.apply(graphic));
        // Undo stays off, so neither failed pick recorded a step.
        assertFalse(activity.findViewById(R.id.ivUndo).isEnabled());

        // The system picker's picture has no file path: it is read through the content resolver.
        File photo = new File(activity.getCacheDir(), "photo.png");
        // A bundled asset is copied into the cache so the picker's content URI has real bytes
        // behind it.
        try (InputStream in = activity.getAssets().open("templates/phone_1/background.png")) {
            Files.copy(in, photo.toPath());
        }
        // A content URI with no file path, whose stream Robolectric's content resolver serves.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        pick(graphic, Activity.RESULT_OK, new Intent().setData(picked));
        String replaced = picture.apply(graphic);
        // The sticker's new file holds exactly the picked bytes.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(replaced).toPath()));
        String fitted = area.apply(graphic);
        // The area changes too, as the picture is fitted into the sticker.
        assertNotEquals(placed, fitted);
        // One undo takes back both the picture and the area and leaves undo off, so the replace
        // was one step.
        press(R.id.ivUndo);
        waitFor(() -> before.equals(picture.apply(graphic)));
        assertEquals(placed, area.apply(graphic));
        assertFalse(activity.findViewById(R.id.ivUndo).isEnabled());
        press(R.id.ivRedo);
        waitFor(() -> replaced.equals(picture.apply(graphic)));
        assertEquals(fitted, area.apply(graphic));
    }

    @Test
    public void undoAndRedoStepThroughChangesMadeInTwoPanels() {
        StickerView graphic = stickerOf(GraphicClip.class);
        tap(graphic);
        ClipBase clip = graphic.getSticker().clip;
        // A fresh design has nothing to undo or redo.
        assertFalse(activity.findViewById(R.id.ivUndo).isEnabled() || activity.findViewById(R.id.ivRedo).isEnabled());
        // Nor does a panel left with Done untouched.
        for (int item = 0; item < VALUES.size(); item++) {
            Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(item));
            clickPanelButton(R.id.ivDone);
            assertFalse(activity.findViewById(R.id.ivUndo).isEnabled());
        }
        // Opacity and then outline are changed, which makes two steps.
        openPanel(0);
        clickPanelButton(R.id.ivDone);
        float opacity = clip.visibilityParams.opacity;
        openPanel(3);
        clickPanelButton(R.id.ivDone);
        waitFor(() -> clip.outlineParams != null);
        int size = clip.outlineParams.sizePro;
        // A plain tap on the selected sticker changes nothing and leaves no step to undo.
        tap(graphic);

        press(R.id.ivUndo);
        // The first undo takes back the outline, whose size then reads 0.
        waitFor(() -> VALUES.get(3).apply(graphic.getSticker().clip).equals(0));
        press(R.id.ivUndo);
        // The second undo takes back the opacity, which returns to 1.
        waitFor(() -> graphic.getSticker().clip.visibilityParams.opacity == 1f);
        press(R.id.ivRedo);
        press(R.id.ivRedo);
        waitFor(() -> VALUES.get(3).apply(graphic.getSticker().clip).equals(size));
        // After both redos the opacity matches the kept value within 1e-4.
        assertEquals(opacity, graphic.getSticker().clip.visibilityParams.opacity, 1e-4);
    }

    @Test
    public void whileAPanelIsOpenTheScreensUndoAndRedoStepThroughItsHistoryWhichOpeningAddsNothingTo() {
        StickerView graphic = stickerOf(GraphicClip.class);
        tap(graphic);
        ClipBase clip = graphic.getSticker().clip;
        // Each of the five panels gets one live change, which undo and redo must step through
        // while it stays open.
        for (int item : new int[]{0, 1, 2, 3, 4}) {
            Function<ClipBase, Object> value = VALUES.get(item);
            changeLive(clip, item);
            Object changed = value.apply(clip);
            if (item == 2) {
                // The filter in effect tapped again is no step.
                Fingers.tap(((RecyclerView) panel().findViewById(R.id.rvList)).findViewHolderForAdapterPosition(1).itemView);
            } else if (item == 0) {
                // A touch where the bar's thumb stands is no step.
                View bar = panel().findViewById(R.id.seekbar);
                bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, bar.getWidth() * 0.7f, bar.getHeight() / 2f));
                bar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, bar.getWidth() * 0.7f, bar.getHeight() / 2f));
            }
            // Undo while the panel is open takes back its change.
            press(R.id.ivUndo);
            waitFor(() -> !changed.equals(value.apply(clip)));
            // The panel's number, where it has one, follows.
            TextView number = panel().findViewById(R.id.tvValue);
            // Where the panel shows a number, it must match the value that undo put back.
            if (number != null) assertEquals(String.valueOf(value.apply(clip)), number.getText().toString());
            // The change is the panel's only step: opening it recorded none, so a second undo
            // (where the button allows one) leaves it for the redo.
            if (activity.findViewById(R.id.ivUndo).isEnabled()) press(R.id.ivUndo);
            // The redo brings the change back, and Done then closes the panel.
            press(R.id.ivRedo);
            waitFor(() -> changed.equals(value.apply(clip)));
            clickPanelButton(R.id.ivDone);
        }
    }

    @Test
    public void twoFeatherDragsAreTwoStepsAndOpeningThePanelAddsNone() {
        tap(stickerOf(GraphicClip.class));
        ClipBase clip = stickerOf(GraphicClip.class).getSticker().clip;
        // The first slide, to 70% of the bar, makes the first feather step.
        changeLive(clip, 1);
        int first = clip.featherParams.feather;
        // The second slide, to 40%, makes a second step.
        slide(panel().findViewById(R.id.seekbar), 0.4f);
        waitFor(() -> clip.featherParams.feather != first);
        press(R.id.ivUndo);
        press(R.id.ivUndo);
        waitFor(() -> clip.featherParams.feather == 0);
        // Two undos bring the feather to 0 and turn undo off: the panel's opening added no step.
        assertFalse(activity.findViewById(R.id.ivUndo).isEnabled());
        press(R.id.ivRedo);
        waitFor(() -> clip.featherParams.feather == first);
    }

    @Test
    public void aProFilterIsRefusedWhileUnpaidAndNothingOfItIsKept() throws java.io.IOException {
        StickerView graphic = stickerOf(GraphicClip.class);
        tap(graphic);
        ClipBase clip = graphic.getSticker().clip;
        // none, Warm, Cool, then the pro Film.
        openPanel(2, 3);
        // The pro filter is applied live before any check on payment.
        waitFor(() -> clip.filter != null && "Film".equals(clip.filter.name));
        clickPanelButton(R.id.ivDone);
        // Done with a pro filter while unpaid starts the VIP screen.
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        // Pausing saves the design, and the saved graphic sticker, child 0, has no filter.
        assertNull(saved().clipStickers.getChildAt(0).filter);
        controller.resume();
        // Another panel opened cancels the filter panel: the filter goes, and the other panel's
        // step holds nothing of it.
        openPanel(0);
        clickPanelButton(R.id.ivDone);
        waitFor(() -> clip.filter.isNoneFilter());
        // One step on the stack: the opacity change, whose old clip holds no filter or only the
        // none filter.
        assertEquals(1, ClipUndoManager.getInstance().undoStack.size());
        Filter before = ((ClipCommand) ClipUndoManager.getInstance().undoStack.peek()).oldClip.filter;
        assertTrue(before == null || before.isNoneFilter());
    }

    @Test
    public void aDeletedStickerComesBackOnUndo() {
        StickerView graphic = stickerOf(GraphicClip.class);
        tap(graphic);
        int id = graphic.getSticker().clip.id;
        // The delete icon is the top child of the selected sticker, at its top left corner.
        tap(graphic.getChildAt(graphic.getChildCount() - 1));
        assertNull(designer.findStickerById(id));
        press(R.id.ivUndo);
        // The undo brings back both the sticker and its layer.
        waitFor(() -> designer.findStickerById(id) != null && designer.getLayer(id) != null);
        assertEquals(2, stickers().size());
    }

    /**
     * The touch layer that the open panel put over the canvas.
     */
    private View touchLayer() {
        // The search runs from the topmost child down, so the touch layer drawn on top is the one
        // found.
        ViewGroup canvas = activity.findViewById(R.id.canvasContainer);
        for (int i = canvas.getChildCount() - 1; i >= 0; i--) {
            if (canvas.getChildAt(i) instanceof TouchPointView && canvas.getChildAt(i).getVisibility() == View.VISIBLE) {
                return canvas.getChildAt(i);
            }
        }
        throw new AssertionError("no touch layer");
    }

    /**
     * One finger across the layer from (x, y) to 40 px right of it.
     */
    private static void stroke(View layer, float x, float y) {
        // The finger moves 40 px right in two 20 px moves along one row.
        layer.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        layer.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + 20, y));
        layer.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + 40, y));
        layer.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x + 40, y));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eraseThenRestoreOnAStickerUndoAndDoneKeepTheSteps() {
        StickerView graphic = stickerOf(GraphicClip.class);
        tap(graphic);
        ClipBase clip = graphic.getSticker().clip;
        // Item 5 opens the eraser panel with its touch layer over the canvas.
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(5));
        View layer = touchLayer();
        // The stroke starts a third of the way across the sticker, on its middle row.
        float x = graphic.getX() + graphic.getWidth() / 3f;
        float y = graphic.getY() + graphic.getHeight() / 2f;
        stroke(layer, x, y);
        // Mode 0 is erase.
        waitFor(() -> clip.getEraserParams() != null && clip.getEraserParams().mode == 0);

        // Touch comes back once the stroke's mask is written, so a restore stroke is tried until
        // one is kept, and one only: its mask is written before touch comes back.
        Fingers.tap(panel().findViewById(R.id.btnEditRestore));
        // The masks are written into the imageSources folder, and a second file there shows that
        // the restore stroke has been kept.
        File masks = new File(activity.getFilesDir(), "imageSources");
        // Each poll that finds no second file sends the restore stroke again, 10 px lower.
        waitFor(() -> {
            if (masks.list() != null && masks.list().length == 2) return true;
            stroke(layer, x, y + 10);
            return false;
        });
        // The restore stroke has reached the sticker's eraser, in restore mode.
        waitFor(() -> clip.getEraserParams().mode == 1 && clip.getEraserParams().erasePath == null);
        press(R.id.ivUndo);
        // Back to the erase step's mask.
        waitFor(() -> clip.getEraserParams().erasePath != null);
        // The erase step's mask file, which must still exist after the undo.
        String erased = clip.getEraserParams().erasePath;
        assertTrue(new File(erased).exists());
        clickPanelButton(R.id.ivDone);
        assertEquals(erased, clip.getEraserParams().erasePath);
        // The stroke ran along the middle row from a third of the way across; the corner is kept.
        Bitmap mask = BitmapFactory.decodeFile(erased);
        // The stroke ran from a third of the way across, so the point at 2/5 of the width on the
        // middle row lies in the erased band.
        assertEquals(0, Color.alpha(mask.getPixel(mask.getWidth() * 2 / 5, mask.getHeight() / 2)));
        assertEquals(255, Color.alpha(mask.getPixel(0, 0)));
        // One undo removes the whole eraser from the sticker, and redo brings back the same file.
        press(R.id.ivUndo);
        waitFor(() -> graphic.getSticker().clip.getEraserParams() == null);
        press(R.id.ivRedo);
        waitFor(() -> graphic.getSticker().clip.getEraserParams() != null);
        assertEquals(erased, graphic.getSticker().clip.getEraserParams().erasePath);

        // Invert shows the erased row and erases the rest; undo brings the erased mask back.
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(5));
        // Invert swaps the kept and the erased parts of the mask.
        Fingers.tap(panel().findViewById(R.id.btnEditInvert));
        // Undo comes on once the invert's step is recorded.
        waitFor(activity.findViewById(R.id.ivUndo)::isEnabled);
        clickPanelButton(R.id.ivDone);
        String inverted = graphic.getSticker().clip.getEraserParams().erasePath;
        // The inverted file is read until it shows the band opaque and the corner cleared.
        waitFor(() -> {
            Bitmap kept = BitmapFactory.decodeFile(inverted);
            return kept != null && Color.alpha(kept.getPixel(kept.getWidth() * 2 / 5, kept.getHeight() / 2)) == 255
                    && Color.alpha(kept.getPixel(0, 0)) == 0;
        });
        // Undo goes back from the inverted mask to the erase step's file.
        press(R.id.ivUndo);
        waitFor(() -> erased.equals(graphic.getSticker().clip.getEraserParams().erasePath));

        // Opened again over the kept mask, a restore stroke over the erased row brings it back.
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(5));
        Fingers.tap(panel().findViewById(R.id.btnEditRestore));
        stroke(touchLayer(), x, y);
        waitFor(activity.findViewById(R.id.ivUndo)::isEnabled);
        clickPanelButton(R.id.ivDone);
        String restored = graphic.getSticker().clip.getEraserParams().erasePath;
        // Read until its file is whole: the restored row is opaque.
        waitFor(() -> {
            Bitmap kept = BitmapFactory.decodeFile(restored);
            return kept != null && Color.alpha(kept.getPixel(kept.getWidth() * 2 / 5, kept.getHeight() / 2)) == 255;
        });
    }

    /**
     * One eraser stroke, 40 px along the sticker's middle row: the height and the width less 40
     * on the screen of what it cleared in the sticker's mask, the width of the eraser's circle,
     * and the screen size of a mask pixel. Every step is undone and the panel closed after.
     */
    private float[] strokeBandAndCircle(StickerView graphic) {
        // The stroke runs from a third of the way across, on the middle row, like the other eraser
        // strokes.
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(5));
        float x = graphic.getX() + graphic.getWidth() / 3f;
        float y = graphic.getY() + graphic.getHeight() / 2f;
        stroke(touchLayer(), x, y);
        waitFor(activity.findViewById(R.id.ivUndo)::isEnabled);
        Bitmap mask = liveMask(graphic);
        AreaF area = graphic.getSticker().clip.visibilityParams.area;
        // The column under the stroke's middle, 20 px in, mapped from screen pixels into mask
        // pixels after the sticker's left edge and icon margin are taken off. For example, with x
        // + 20 at 60 px into the content, area.w at 600 and a mask 300 wide, the column is 30.
        int column = (int) ((x + 20 - graphic.getX() - StickerView.ICON_HALF) / area.w * mask.getWidth());
        int row = (int) ((y - graphic.getY() - StickerView.ICON_HALF) / area.h * mask.getHeight());
        // Cleared pixels down the column give the band's height, which is the brush's diameter.
        int along = 0;
        for (int r = 0; r < mask.getHeight(); r++) {
            along += Color.alpha(mask.getPixel(column, r)) < 128 ? 1 : 0;
        }
        // Cleared pixels along the row give the stroke's length plus its two round caps; less 40,
        // they give the diameter too.
        int across = 0;
        for (int c = 0; c < mask.getWidth(); c++) {
            across += Color.alpha(mask.getPixel(c, row)) < 128 ? 1 : 0;
        }
        // The widest ColorCircleView on the canvas is the eraser circle that is shown.
        int circle = 0;
        ViewGroup canvas = activity.findViewById(R.id.canvasContainer);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof ColorCircleView) {
                circle = Math.max(circle, ((ColorCircleView) canvas.getChildAt(i)).width);
            }
        }
        press(R.id.ivUndo);
        clickPanelButton(R.id.ivClose);
        // Mask pixels are turned back into screen pixels by the area's size over the mask's; for
        // example, 50 cleared pixels across a 300-wide mask with area.w 600 give 100 - 40 = 60.
        return new float[]{along * area.h / mask.getHeight(), across * area.w / mask.getWidth() - 40, circle,
                area.w / mask.getWidth()};
    }

    /**
     * The sticker's mask as its eraser holds it now.
     */
    private Bitmap liveMask(StickerView sticker) {
        Bitmap[] mask = new Bitmap[1];
        Layer layer = sticker.getSticker().layer;
        // The eraser effect is found on the render thread, and its callback hands back the mask as
        // the effect holds it.
        designer.runOnRenderThread(() -> designer.findEffect(layer, EraserEffect.class,
                effect -> ((EraserEffect) effect).requestBitmap(bitmap -> mask[0] = bitmap)));
        waitFor(() -> mask[0] != null);
        return mask[0];
    }

    /**
     * The alpha of the sticker's mask under a point of the canvas.
     */
    private int maskAlpha(StickerView sticker, float x, float y) {
        Bitmap mask = liveMask(sticker);
        AreaF area = sticker.getSticker().clip.visibilityParams.area;
        // The canvas point is mapped into the mask the same way as in strokeBandAndCircle: take
        // off the sticker's place and icon margin, then scale by mask size over area size.
        return Color.alpha(mask.getPixel((int) ((x - sticker.getX() - StickerView.ICON_HALF) / area.w * mask.getWidth()),
                (int) ((y - sticker.getY() - StickerView.ICON_HALF) / area.h * mask.getHeight())));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void afterAnInvertIsUndoneAndRedoneARestoreStrokeRestoresOnlyUnderTheFinger() {
        StickerView graphic = stickerOf(GraphicClip.class);
        tap(graphic);
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(5));
        float x = graphic.getX() + graphic.getWidth() / 3f;
        float y = graphic.getY() + graphic.getHeight() / 2f;
        // Just inside the content's top-left corner, 2 px past the icon margin, away from any
        // stroke.
        float corner = StickerView.ICON_HALF + 2;
        stroke(touchLayer(), x, y);
        View undo = activity.findViewById(R.id.ivUndo);
        waitFor(undo::isEnabled);
        Fingers.tap(panel().findViewById(R.id.btnEditInvert));
        waitFor(undo::isEnabled);
        // After invert the corner is cleared and the stroked row is opaque.
        waitFor(() -> maskAlpha(graphic, graphic.getX() + corner, graphic.getY() + corner) == 0
                && maskAlpha(graphic, x + 20, y) == 255);
        // Undo and redo of the invert swap the corner back to opaque and then cleared again.
        press(R.id.ivUndo);
        waitFor(() -> maskAlpha(graphic, graphic.getX() + corner, graphic.getY() + corner) == 255);
        press(R.id.ivRedo);
        waitFor(() -> maskAlpha(graphic, graphic.getX() + corner, graphic.getY() + corner) == 0);

        // A restore stroke along another row, tried until touch is back and it has restored.
        Fingers.tap(panel().findViewById(R.id.btnEditRestore));
        // A row a quarter of the sticker's height above the first stroke.
        float y2 = y - graphic.getSticker().clip.visibilityParams.area.h / 4;
        waitFor(() -> {
            // The restore stroke is sent again on each poll until the point under it is opaque.
            if (maskAlpha(graphic, x + 20, y2) == 255) return true;
            View layer = touchLayer();
            layer.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y2));
            layer.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + 40, y2));
            layer.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x + 40, y2));
            return false;
        });
        // The corner stays cleared, so the restore reached only the row under the finger.
        assertEquals(0, maskAlpha(graphic, graphic.getX() + corner, graphic.getY() + corner));
        assertEquals(255, maskAlpha(graphic, x + 20, y));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void onAPhoneTheSquareLogoShowsSquareItsStarKeeps4To3AndAStrokeClearsItsCircleAtTwoSizes() {
        View canvas = activity.findViewById(R.id.canvasContainer);
        // 360 dp at xxhdpi is 1080 px, and the canvas is square.
        assertEquals(1080, canvas.getWidth());
        assertEquals(1080, canvas.getHeight());
        StickerView graphic = stickerOf(GraphicClip.class);
        // The sticker's content, with the icon margin taken off each side, keeps a 4 : 3 shape.
        assertEquals(4 / 3f, (graphic.getWidth() - 2f * StickerView.ICON_HALF) / (graphic.getHeight() - 2f * StickerView.ICON_HALF), 0.01f);
        tap(graphic);
        float[] first = strokeBandAndCircle(graphic);
        // The band's height and width each match the eraser circle to within two mask pixels on
        // screen.
        assertEquals(first[2], first[0], 2 * first[3]);
        assertEquals(first[2], first[1], 2 * first[3]);

        float w = graphic.getSticker().clip.visibilityParams.area.w;
        float[] c = centre(graphic);
        // Two fingers 120 px apart pinched to 60 px halve the sticker; its width must drop below
        // 70% of what it was.
        touch(MotionEvent.ACTION_DOWN, c[0] - 60, c[1]);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - 60, c[1], c[0] + 60, c[1]);
        touch(MotionEvent.ACTION_MOVE, c[0] - 30, c[1], c[0] + 30, c[1]);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - 30, c[1], c[0] + 30, c[1]);
        touch(MotionEvent.ACTION_UP, c[0] - 30, c[1]);
        assertTrue(graphic.getSticker().clip.visibilityParams.area.w < 0.7f * w);
        float[] second = strokeBandAndCircle(graphic);
        // At the smaller size the cleared band still matches the circle on screen.
        assertEquals(second[2], second[0], 2 * second[3]);
        assertEquals(second[2], second[1], 2 * second[3]);
    }

    @Test
    public void autoAfterAStrokeIsAStepAndWithEveryStepUndoneDoneKeepsNothing() {
        StickerView graphic = stickerOf(GraphicClip.class);
        tap(graphic);
        ClipBase clip = graphic.getSticker().clip;
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(5));
        stroke(touchLayer(), graphic.getX() + graphic.getWidth() / 3f, graphic.getY() + graphic.getHeight() / 2f);
        File masks = new File(activity.getFilesDir(), "imageSources");
        // The stroke's mask is the only file in imageSources, and its path is what undo must
        // return to.
        waitFor(() -> masks.list() != null && masks.list().length == 1);
        String stroked = new File(masks, masks.list()[0]).getPath();
        // Auto makes a cutout from the stroked mask.
        Fingers.tap(panel().findViewById(R.id.btnEditAuto));
        // Undo is off until the cutout's step is recorded, which is once the sticker has it.
        View undo = activity.findViewById(R.id.ivUndo);
        // Undo is still off just after Auto and comes on once the cutout's step has been recorded.
        assertFalse(undo.isEnabled());
        waitFor(undo::isEnabled);
        // textureMode 1 is what the cutout leaves in the eraser params.
        assertEquals(1, clip.getEraserParams().textureMode);
        press(R.id.ivUndo);
        waitFor(() -> stroked.equals(clip.getEraserParams().erasePath));
        // With the stroke undone too, Done keeps no eraser and records nothing.
        press(R.id.ivUndo);
        clickPanelButton(R.id.ivDone);
        waitFor(() -> clip.getEraserParams() == null);
        assertFalse(activity.findViewById(R.id.ivUndo).isEnabled());
    }

    @Test
    public void theEraserShowsWhichModeIsOnAndItsHelpOpensTheGuide() {
        tap(stickerOf(GraphicClip.class));
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(5));
        View panel = panel();
        // After the restore button is tapped, the two buttons' backgrounds show different colours
        // from their current state.
        Fingers.tap(panel.findViewById(R.id.btnEditRestore));
        assertEquals(0xFFC24A17, ((ColorDrawable) panel.findViewById(R.id.btnEditRestore).getBackground().getCurrent()).getColor());
        assertEquals(0xFFB0B0B0, ((ColorDrawable) panel.findViewById(R.id.btnEditEraser).getBackground().getCurrent()).getColor());
        Fingers.tap(panel.findViewById(R.id.ivHelp));
        // The help icon opens the eraser guide dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof EraserGuideDialog);
    }

    @Test
    public void anotherPanelWaitsWhileTheEraserAsksWhetherToLeaveItsStrokes() {
        StickerView graphic = stickerOf(GraphicClip.class);
        tap(graphic);
        ClipBase clip = graphic.getSticker().clip;
        ViewGroup menu = activity.findViewById(R.id.menuLayout);
        Fingers.tap(menu.getChildAt(5));
        stroke(touchLayer(), graphic.getX() + graphic.getWidth() / 3f, graphic.getY() + graphic.getHeight() / 2f);
        waitFor(() -> clip.getEraserParams() != null);
        // Another menu item tapped while the eraser has strokes leaves the eraser panel open and
        // asks first.
        Fingers.tap(menu.getChildAt(0));
        assertNotNull(panel().findViewById(R.id.btnEditRestore));
        // Confirming drops the strokes, and the sticker's eraser params go back to null.
        Fingers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm));
        waitFor(() -> clip.getEraserParams() == null);
        // After the confirm the opacity panel opens, and closing it leaves the opacity at 1.
        openPanel(0);
        clickPanelButton(R.id.ivClose);
        waitFor(() -> clip.visibilityParams.opacity == 1f);
    }

    @Test
    public void aBrushStrokeBecomesANewStickerAndAProBrushIsHeldBackWhileUnpaid() {
        // Item 6 opens the brush panel, whose list holds the brushes.
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(6));
        View panel = panel();
        RecyclerView list = panel.findViewById(R.id.rvList);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        // A stroke near the canvas's top-left corner, kept with Done, adds a third sticker holding
        // a BrushClip.
        stroke(touchLayer(), 40, 40);
        clickPanelButton(R.id.ivDone);
        waitFor(() -> stickers().size() == 3);
        assertTrue(stickers().get(2).getSticker().clip instanceof BrushClip);
        press(R.id.ivUndo);
        waitFor(() -> stickers().size() == 2);
        press(R.id.ivRedo);
        waitFor(() -> stickers().size() == 3);

        // Another new brush sticker and a redrawn one each get a file of their own.
        Function<Integer, String> file = i -> ((BrushClip) stickers().get(i).getSticker().clip).mediaMetadata.filePath;
        String first = file.apply(2);
        // With the lowest sticker selected, a new brush stroke adds a fourth sticker with a file
        // of its own.
        tap(stickers().get(0));
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(6));
        panel();
        stroke(touchLayer(), 40, 120);
        clickPanelButton(R.id.ivDone);
        waitFor(() -> stickers().size() == 4);
        String second = file.apply(3);
        assertNotEquals(first, second);
        // With the brush sticker selected, the stroke redraws it into a new file, and the count
        // stays at 4.
        tap(stickers().get(3));
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(6));
        panel();
        stroke(touchLayer(), 40, 120);
        clickPanelButton(R.id.ivDone);
        waitFor(() -> !second.equals(file.apply(3)));
        assertEquals(4, stickers().size());

        tap(stickers().get(0));
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(6));
        // The third brush, the triangle, is pro.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        // The brush at list position 2 is picked before the stroke.
        Fingers.tap(list.findViewHolderForAdapterPosition(2).itemView);
        stroke(touchLayer(), 40, 80);
        clickPanelButton(R.id.ivDone);
        // Done with a pro brush while unpaid shows the VIP brush dialog and adds no sticker.
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipBrushDialog);
        assertEquals(4, stickers().size());
    }

    @Test
    public void theStrawGivesTheOutlineTheCanvasColourUnderTheFinger() {
        StickerView graphic = stickerOf(GraphicClip.class);
        tap(graphic);
        ClipBase clip = graphic.getSticker().clip;
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(3));
        View panel = panel();
        ViewGroup swatches = panel.findViewById(R.id.colorLayout);
        waitFor(() -> swatches.getChildCount() > 1);
        // A swatch after the first gives the outline a colour other than 0.
        Fingers.tap(swatches.getChildAt(1));
        waitFor(() -> clip.outlineParams != null && clip.outlineParams.color != 0);

        // With the straw tab on, a tap on the canvas picks the colour under the finger.
        Fingers.tap(panel.findViewById(R.id.tabStraw));
        tap(graphic);
        // The stand-in engine draws nothing, so the canvas under the finger is clear.
        waitFor(() -> clip.outlineParams.color == 0);
        // The straw tap leaves the selection unchanged.
        assertEquals(graphic, designer.getSelectedSticker());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBrushListShowsTheBundledThumbnailsAndThePreviewItsStamp() {
        Fingers.tap(((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(6));
        View panel = panel();
        RecyclerView list = panel.findViewById(R.id.rvList);
        // The wait holds until the first list item has its thumbnail drawable.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((ImageView) list.findViewHolderForAdapterPosition(0).itemView).getDrawable() != null);

        View size = panel.findViewById(R.id.seekbar1);
        // The size slider is held from its middle to 80% of its width without lifting, which shows
        // the brush preview.
        size.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, size.getWidth() / 2f, size.getHeight() / 2f));
        size.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, size.getWidth() * 0.8f, size.getHeight() / 2f));
        ViewGroup canvas = activity.findViewById(R.id.canvasContainer);
        BrushPreviewView preview = null;
        // The last BrushPreviewView among the canvas's children is the one checked.
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof BrushPreviewView) {
                preview = (BrushPreviewView) canvas.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview is drawn at its own view size, and its centre must not be white, so a stamp
        // was drawn there.
        Bitmap drawn = Bitmap.createBitmap(preview.getViewW(), preview.getViewH(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(drawn));
        assertNotEquals(Color.WHITE, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }
}
