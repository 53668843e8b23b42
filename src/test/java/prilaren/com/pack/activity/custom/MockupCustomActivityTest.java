/*
 * Robolectric tests that drive the custom mockup screen with real touch, key and click events and
 * check what its eraser, 3D, blending, retouch and placeholder tabs do to the preview, to the undo
 * history and to the templates DataManager keeps. setUp opens the bundled template, then hands the
 * preview's TextureView a SurfaceTexture so the render thread builds the eraser group; start must
 * run before surface, and boxCentre, previewMask and rendered need that surface. Private state
 * (the eraser panel, the previewer, the undo deque, the template) is read through the reflective
 * field helper. Work on background and render threads is awaited by polling with waitFor, which
 * keeps the main looper running between checks; results from the render thread come back through
 * callbacks posted with runOnRenderThread.
 */
package prilaren.com.pack.activity.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import com.accordion.mockup.R;
import com.media.composition.layer.ImageLayer;
import com.weltetec.blend.BlendMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import prilaren.com.pack.activity.custom.eraser.EraserPanel;
import prilaren.com.pack.activity.mesh.MeshWarpView;
import prilaren.com.pack.activity.retouch.view.RetouchView;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.template.CustomTemplateProject;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.config.Await;
import prilaren.com.pack.config.DataManager;
import prilaren.com.pack.preview.BitmapProviderModule;
import prilaren.com.pack.preview.Previewer;
import prilaren.com.pack.view.BlurCircleView;

/**
 * Every test begins from setUp's activity, already showing a preview; a test that calls start
 * again owns a new activity and must call surface itself before it needs the preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone's screen.
@Config(qualifiers = "w360dp-h720dp")
public class MockupCustomActivityTest {

    /**
     * Replaced by each start call; an activity started earlier stays open but is no longer
     * reachable through it.
     */
    private ActivityController<MockupCustomActivity> controller;
    /**
     * Mostly set by start, but a test may point it back at an earlier activity so that helpers
     * such as next act on that one.
     */
    private MockupCustomActivity activity;
    /**
     * The view that takes the eraser's fingers; boxCentre answers points in its coordinates.
     */
    private View touchView;

    /**
     * Checks the condition first, so a condition that already holds returns without running any
     * queued main-thread task. Each failed check runs the main looper's due tasks and sleeps 10 ms
     * so background threads can go on; the deadline is fixed once, 10 seconds after the call, and
     * passing it fails the test with "timed out". An interrupt is turned into an AssertionError so
     * the test fails and does not hang.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Looks the field up only on the owner's runtime class, since getDeclaredField does not search
     * superclasses; a missing name fails the test. The cast is unchecked, so a wrong type shows up
     * as a ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private EraserPanel panel() {
        return field(activity, "eraserPanel");
    }

    private EraserParams params() {
        return panel().getParams();
    }

    /**
     * Turns a flat list of coordinate pairs into one pointer each, with ids 0, 1 and so on in list
     * order; an odd last value is dropped by the halving. For example event(ACTION_POINTER_DOWN |
     * 1 << ACTION_POINTER_INDEX_SHIFT, 10, 20, 30, 40) gives pointer 0 at (10, 20) and pointer 1
     * at (30, 40), and the action's index names pointer 1.
     */
    public static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both 0, with no meta or button state, a precision of 1 on
        // both axes, and device, edge flags, source and flags all 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * One finger along the picture box's middle row, from dx to its left to dx to its right of the
     * box centre; waits until the stroke's mask is written.
     */
    private void stroke(float dx) {
        // The centre is measured once, so all four events use the box's place from before the
        // stroke.
        float[] c = boxCentre();
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, c[0] - dx, c[1]));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, c[0], c[1]));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, c[0] + dx, c[1]));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, c[0] + dx, c[1]));
        // A one-slot array lets the lambda keep the path it read. The wait ends only once that
        // file is on disk and the panel's canDraw is true, so the next stroke or mask read sees
        // the finished mask.
        String[] path = new String[1];
        waitFor(() -> params().erasePath != null && (path[0] = params().erasePath) != null
                && new File(path[0]).exists() && field(panel(), "canDraw").equals(true));
    }

    /**
     * The picture box's centre in the touch view, from the box layer's place in the preview and
     * the preview's place in the window under the touch view.
     */
    private float[] boxCentre() {
        // Both views' window locations are subtracted so that the box's place, which is given in
        // the preview's own pixels, turns into touch-view pixels. For example, with the preview at
        // (0, 100), the touch view at (0, 80) and a box at x 30, y 40, sized 300 x 650, the centre
        // is (0 + 30 + 150, 20 + 40 + 325) = (180, 385).
        ImageLayer box = previewer().getEraserGroup();
        int[] preview = new int[2];
        int[] touch = new int[2];
        activity.findViewById(R.id.containerView).getLocationInWindow(preview);
        touchView.getLocationInWindow(touch);
        return new float[]{preview[0] - touch[0] + box.getX() + box.getWidth() / 2, preview[1] - touch[1] + box.getY() + box.getHeight() / 2};
    }

    /**
     * The alpha of a mask at its centre and at its top-left corner, far from the strokes.
     */
    private static String alphas(Bitmap mask) {
        // Answers text such as "0,255", meaning cleared at the centre and opaque at the corner;
        // "255,255" means the mask is whole there.
        return Color.alpha(mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2)) + "," + Color.alpha(mask.getPixel(0, 0));
    }

    /**
     * The mask is asked for on the render thread from the eraser group's BitmapProviderModule; the
     * callback fills a one-slot array, and waitFor spins the main looper until it is set.
     */
    private Bitmap previewMask() {
        Bitmap[] mask = new Bitmap[1];
        previewer().runOnRenderThread(() -> previewer().findClip(previewer().getEraserGroup(), BitmapProviderModule.class)
                .requestBitmap(bitmap -> mask[0] = bitmap));
        waitFor(() -> mask[0] != null);
        return mask[0];
    }

    private static byte[] readAllBytes(String path) {
        try {
            return java.nio.file.Files.readAllBytes(new File(path).toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private Previewer previewer() {
        return field(activity, "previewer");
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible; the eraser
     * panel and its params load later, so the wait holds until a mask path exists.
     */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MockupCustomActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> field(activity, "eraserPanel") != null && params() != null && params().erasePath != null);
        touchView = activity.findViewById(R.id.touchView);
    }

    /**
     * The TextureView is the container's first child. frames() runs first so that it has been laid
     * out and has a size to hand on. The listener is called by hand, as no real surface ever
     * appears, and a second call gives the preview a fresh surface.
     */
    private void surface() {
        TextureView textureView = (TextureView) ((android.view.ViewGroup) activity.findViewById(R.id.containerView)).getChildAt(0);
        frames();
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), textureView.getWidth(), textureView.getHeight());
        waitFor(() -> previewer().getEraserGroup() != null);
    }

    /**
     * Each test starts on the bundled template with a live preview.
     */
    @Before
    public void setUp() {
        start(new Intent());
        surface();
    }

    /**
     * The short screen makes the preview's height the limit, so the box's shape and centring are
     * tested on that side.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp") // a short screen, whose height bounds the preview
    public void opensTheBundledCustomTemplateWithItsEraser() {
        // The preview keeps the template's shape, centred in its place: the 300 x 650 box keeps its own.
        ImageLayer box = previewer().getEraserGroup();
        // 300 / 650 is about 0.4615, and the tolerance allows for rounding to whole pixels.
        assertEquals(300f / 650, box.getWidth() / box.getHeight(), 0.005f);
        View preview = activity.findViewById(R.id.containerView);
        View place = (View) preview.getParent();
        // Equal gaps on the left and right, and on top and bottom, within 1 px, mean the preview
        // sits centred in its parent.
        assertEquals(place.getWidth() - preview.getRight(), preview.getLeft(), 1);
        assertEquals(place.getHeight() - preview.getBottom(), preview.getTop(), 1);
        // It keeps its size whichever tab is open.
        int height = preview.getHeight();
        // The loop ends on the eraser tab, so the checks after it see that tab's controls.
        for (int tab : new int[]{R.id.tvPlaceholder, R.id.tv3d, R.id.tvBlending, R.id.tvRetouch, R.id.tvEraser}) {
            click(tab);
            frames();
            assertEquals(height, preview.getHeight());
        }
        assertTrue(activity.findViewById(R.id.sbEraserFunction).isShown());
        assertTrue(params().erasePath.endsWith("templates/custom_phone/mask.png"));
        // The edge button's mode is the params' after the load; the size circle shows only
        // while the size slider moves.
        assertTrue(activity.findViewById(R.id.ivEraserEdge).isSelected());
        assertTrue(params().isSmart);
        BlurCircleView sizeCircle = field(panel(), "sizeIndicator");
        assertFalse(sizeCircle.isShown());
        View sizeBar = activity.findViewById(R.id.sbEraserFunction);
        frames();
        // The finger lands 5 px down, in the middle of the size slider, and shows the size circle
        // only while it is held.
        sizeBar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, sizeBar.getWidth() / 2f, 5));
        assertTrue(sizeCircle.isShown());
        sizeBar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, sizeBar.getWidth() / 2f, 5));
        assertFalse(sizeCircle.isShown());
        // A width above zero shows that each button has been laid out with room on screen.
        for (int id : new int[]{R.id.ivBack, R.id.btnUndo, R.id.btnRedo}) {
            assertTrue(activity.findViewById(id).getWidth() > 0);
        }
    }

    @Test
    public void erasingClearsTheMaskUnderTheFingerRestoringBringsItBackAndUndoRedoStepBetween() {
        // A cancelled stroke is rolled back: the mask is whole, the bars show, the cursor not.
        float[] c = boxCentre();
        // Down, one move and then cancel: the same finger path as a real stroke, but cancelled.
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, c[0] - 10, c[1]));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, c[0] + 10, c[1]));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, c[0] + 10, c[1]));
        assertEquals("255,255", alphas(previewMask()));
        assertTrue(activity.findViewById(R.id.containerUndo).isShown() && activity.findViewById(R.id.bottomBar).isShown());
        assertFalse(((View) field(panel(), "brushCursor")).isShown());
        stroke(10);
        String erased = params().erasePath;
        // Mode 0 is the erase mode, and the mask at the path shows the centre cleared and the
        // corner kept.
        assertEquals(0, params().mode);
        assertEquals("0,255", alphas(BitmapFactory.decodeFile(erased)));

        click(R.id.ivEraserRestore);
        stroke(10);
        String restored = params().erasePath;
        // Restore mode writes a new file, so the erase step's file stays for undo to go back to.
        assertEquals(1, params().mode);
        assertNotEquals(erased, restored);
        assertEquals("255,255", alphas(BitmapFactory.decodeFile(restored)));

        // Undo and redo swap the whole mask path, and the preview's mask follows each swap.
        click(R.id.btnUndo);
        assertEquals(erased, params().erasePath);
        assertEquals("0,255", alphas(previewMask()));
        click(R.id.btnRedo);
        assertEquals(restored, params().erasePath);
        assertEquals("255,255", alphas(previewMask()));
        // Undo keeps the Edge mode that its button shows.
        click(R.id.ivEraserEdge);
        click(R.id.btnUndo);
        assertFalse(activity.findViewById(R.id.ivEraserEdge).isSelected());
        assertFalse(params().isSmart);
        // The system Back key leaves as the screen's Back does, dropping the strokes' files.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(activity.isFinishing());
        assertFalse(new File(erased).exists() || new File(restored).exists());
    }

    /**
     * Two fingers down at from (x0, y0, x1, y1), moved to to, and up.
     */
    private void twoFingers(float[] from, float[] to) {
        // The action encodes pointer index 1, so the second down and the first up name the second
        // finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from[0], from[1]));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, from));
        // The first move keeps the fingers where they landed and the second carries them to the
        // end points; pointer 0 is the first pair of each array.
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, from));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, to));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, to));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to[0], to[1]));
    }

    /**
     * The number of steps in the activity's undo deque, which tells whether a gesture recorded
     * anything.
     */
    private int steps() {
        return ((java.util.Deque<?>) field(activity, "undoActions")).size();
    }

    @Test
    public void twoFingersPanAndZoomThePreviewAndUndoPutsItBackUnderTheEraser() {
        // Fingers that change nothing record nothing: a touch without moving, a pinch below x1
        // that springs back.
        float[] apart = {100, 200, 200, 200};
        twoFingers(apart, apart);
        // Pinched to 20 px apart, below the starting zoom, so the preview springs back and no step
        // is left.
        twoFingers(apart, new float[]{140, 200, 160, 200});
        assertEquals(0, steps());
        // Spread from 100 to 200 px apart doubles the scale, and the midpoint moves from (150,
        // 200) to (160, 260), 60 px down, which gives translateY 60.
        twoFingers(apart, new float[]{60, 260, 260, 260});
        assertEquals(2f, activity.transformHelper.getScale(), 0.01f);
        assertEquals(60f, activity.transformHelper.getTranslateY(), 0.01f);
        // The 3D grid lies over the box as the preview shows it: a finger on control point [1][1]
        // where the zoomed box shows it drags it by half the finger's way.
        ImageLayer box = previewer().getEraserGroup();
        // A point a third into the box, in preview pixels, where control point [1][1] lies.
        float x = box.getX() + box.getWidth() / 3;
        float y = box.getY() + box.getHeight() / 3;
        click(R.id.tv3d);
        frames();
        float[] shown = zoomedOrigin();
        // At zoom 2 the point shows at 2 * x + shown; the finger moves 20 px across and 10 down on
        // screen, which is 10 and 5 in the box.
        drag(activity.findViewById(R.id.containerView), 2 * x + shown[0], 2 * y + shown[1], 2 * x + shown[0] + 20, 2 * y + shown[1] + 10);
        // Index (4 + 1) * 2 is the x of point 5, row 1 column 1 of the 4-wide grid, in
        // box-relative pixels.
        assertEquals(x + 10 - box.getX(), overPreview(MeshWarpView.class).getControlPoints()[(4 + 1) * 2], 0.5f);
        // So does the retouch view, and undoing the warp and the zoom on its tab puts it back.
        click(R.id.tvRetouch);
        frames();
        shown = zoomedOrigin();
        android.graphics.Rect over = new android.graphics.Rect();
        overPreview(RetouchView.class).getHitRect(over);
        // The retouch view's hit rect follows the zoom: its left edge shows where the box's left
        // edge appears, with 1.5 px of slack for rounding.
        assertEquals(2 * box.getX() + shown[0], over.left, 1.5f);
        assertEquals(2 * box.getY() + shown[1], over.top, 1.5f);
        // Two undos take back the warp and then the zoom, the two steps recorded so far.
        click(R.id.btnUndo);
        click(R.id.btnUndo);
        frames();
        overPreview(RetouchView.class).getHitRect(over);
        assertEquals(box.getX(), over.left, 0.5f);

        // The zoom comes back exactly to scale 1 with no shift, not only close to it.
        assertEquals(1f, activity.transformHelper.getScale(), 0f);
        assertEquals(0f, activity.transformHelper.getTranslateY(), 0f);
        // The eraser then maps the finger as the preview shows: a stroke clears under it.
        click(R.id.tvEraser);
        stroke(10);
        assertEquals("0,255", alphas(BitmapFactory.decodeFile(params().erasePath)));
    }

    /**
     * Where the preview, zoomed x2 about its centre and moved, shows its point (0, 0); a point
     * (x, y) shows at twice it from there.
     */
    private float[] zoomedOrigin() {
        View preview = activity.findViewById(R.id.containerView);
        return new float[]{activity.transformHelper.getTranslateX() - preview.getWidth() / 2f,
                activity.transformHelper.getTranslateY() - preview.getHeight() / 2f};
    }

    @Test
    public void nextKeepsTheEditAsACustomTemplateThatItsIdOpensAgain() {
        // The bundled template's mask, which the edits must leave untouched.
        String bundledMask = params().erasePath;
        stroke(10);
        String strokeMask = params().erasePath;
        // Tapping the eraser tab again keeps the strokes.
        click(R.id.tvEraser);
        // Next finishes the activity and keeps a custom template; its mask is a file under that
        // template's own folder.
        CustomTemplateProject kept = next();
        String keptMask = kept.getTemplate().getImagePath("mask.png");
        assertEquals("0,255", alphas(BitmapFactory.decodeFile(keptMask)));
        // The stroke's own mask file is gone after Next, and the bundled mask is still whole.
        assertFalse(new File(strokeMask).exists());
        assertEquals("255,255", alphas(BitmapFactory.decodeFile(bundledMask)));

        // Opening by the kept id loads that template's mask as the eraser's starting path.
        start(new Intent().putExtra(MockupCustomActivity.EXTRA_TEMPLATE_ID, kept.templateId));
        assertEquals(keptMask, params().erasePath);
        surface();
        assertEquals("0,255", alphas(previewMask()));
        // Next again keeps it under its id, in its folder.
        int count = Await.result(DataManager.getInstance()::getCustomTemplates).size();
        byte[] first = readAllBytes(keptMask);
        // A stroke 60 px long gives a mask whose bytes differ from the kept one's.
        stroke(30);
        byte[] wider = readAllBytes(params().erasePath);
        assertFalse(java.util.Arrays.equals(first, wider));
        // The second Next overwrites the same mask.png in place: same file, new bytes.
        click(R.id.tvNext);
        assertArrayEquals(wider, readAllBytes(keptMask));
        assertEquals(count, Await.result(DataManager.getInstance()::getCustomTemplates).size());
        // An id of no template opens the bundled one. Two Nexts within a second keep two
        // templates, each with an id and a folder of its own.
        start(new Intent().putExtra(MockupCustomActivity.EXTRA_TEMPLATE_ID, 42));
        assertEquals(bundledMask, params().erasePath);
        // The activity opened by id 42 is kept aside while a second one is started; both are then
        // sent Next in turn, with the field pointed back at the first one before its Next.
        MockupCustomActivity other = activity;
        start(new Intent());
        int id = next().templateId;
        activity = other;
        assertNotEquals(id, next().templateId);
    }

    @Test
    public void nextTappedAsTheFingerLiftsKeepsThatStroke() {
        View next = activity.findViewById(R.id.tvNext);
        frames();
        assertTrue(next.getWidth() > 0 && next.isShown());
        // The template count before Next, so the wait can see that one was added.
        int before = Await.result(DataManager.getInstance()::getCustomTemplates).size();
        float[] c = boxCentre();
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, c[0] - 10, c[1]));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, c[0] + 10, c[1]));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, c[0] + 10, c[1]));
        // Next before the stroke's mask is written.
        next.performClick();
        waitFor(() -> Await.result(DataManager.getInstance()::getCustomTemplates).size() > before);
        // The first entry of the list is taken as the template just kept, as next() also does.
        CustomTemplateProject kept = Await.result(DataManager.getInstance()::getCustomTemplates).get(0);
        String keptMask = kept.getTemplate().getImagePath("mask.png");
        // The file can appear before it is whole, so it is read again until it decodes with its
        // centre cleared.
        waitFor(() -> BitmapFactory.decodeFile(keptMask) != null && "0,255".equals(alphas(BitmapFactory.decodeFile(keptMask))));

        start(new Intent().putExtra(MockupCustomActivity.EXTRA_TEMPLATE_ID, kept.templateId));
        surface();
        assertEquals("0,255", alphas(previewMask()));
    }

    @Test
    public void aStrokeBeforeTheSurfaceWaitsForItAndANewSurfaceKeepsTheLastStroke() {
        // A second activity with no surface yet; the touch at a fixed point comes before any
        // preview exists.
        start(new Intent());
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 200));
        touchView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 150, 200));
        surface();
        // The stroke made before the surface must finish before touch is taken again.
        waitFor(() -> field(panel(), "canDraw").equals(true));
        stroke(10);
        // A fresh surface rebuilds the preview, which must still show the last stroke's mask.
        surface();
        assertEquals("0,255", alphas(previewMask()));
    }

    /**
     * Position and size as one string, so a change to either fails an equality check.
     */
    private static String place(ImageLayer layer) {
        return layer.getX() + "," + layer.getY() + " " + layer.getWidth() + "x" + layer.getHeight();
    }

    /**
     * Lets the window lay out and draw, then clicks a view that has a size.
     */
    private void click(int id) {
        frames();
        View view = activity.findViewById(id);
        assertTrue(view.getWidth() > 0 && view.isShown());
        view.performClick();
    }

    /**
     * Advances the main looper's clock by 50 ms and runs what falls due, such as layout and posted
     * animation frames.
     */
    private static void frames() {
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Waits until the render thread has run the edits sent so far.
     */
    private void rendered() {
        // A marker task is posted after the edits, and once it has run the edits queued before it
        // are taken to have run too.
        boolean[] done = new boolean[1];
        previewer().runOnRenderThread(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /**
     * Answers the first child of the preview container of that type, and fails the test, naming
     * the type, if there is none.
     */
    private <T extends View> T overPreview(Class<T> type) {
        android.view.ViewGroup container = activity.findViewById(R.id.containerView);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (type.isInstance(container.getChildAt(i))) {
                return type.cast(container.getChildAt(i));
            }
        }
        throw new AssertionError(type);
    }

    /**
     * The move is split in two halves, with frames between, so the view sees a real drag rather
     * than a jump.
     */
    private static void drag(View view, float x, float y, float toX, float toY) {
        frames();
        assertTrue(view.getWidth() > 0 && view.isShown());
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2));
        frames();
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
        // The display draws a frame after the move (Robolectric's window draws none).
        view.draw(new android.graphics.Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
    }

    /**
     * Taps Next; answers the custom template it keeps.
     */
    private CustomTemplateProject next() {
        // Counting before the click lets the wait tell when the kept template appears in the list.
        int before = Await.result(DataManager.getInstance()::getCustomTemplates).size();
        click(R.id.tvNext);
        assertTrue(activity.isFinishing());
        waitFor(() -> Await.result(DataManager.getInstance()::getCustomTemplates).size() > before);
        return Await.result(DataManager.getInstance()::getCustomTemplates).get(0);
    }

    @Test
    public void placeholderSwitchHidesThePlaceholderUndoneAndRedone() {
        ImageLayer box = previewer().getEraserGroup();
        // The eraser's size slider is hidden on the placeholder tab.
        click(R.id.tvPlaceholder);
        assertFalse(activity.findViewById(R.id.sbEraserFunction).isShown());
        // The switch hides the box on the render thread, so each check waits for rendered() first.
        click(R.id.iv_switch_perspective);
        rendered();
        assertFalse(box.isVisible());
        click(R.id.btnUndo);
        rendered();
        assertTrue(box.isVisible());
        click(R.id.btnRedo);
        rendered();
        assertFalse(box.isVisible());
    }

    @Test
    public void aDragOnThe3dMeshWarpsTheBoxMeshUndoneAndRedone() {
        ImageLayer box = previewer().getEraserGroup();
        click(R.id.tv3d);
        // The grid the 3D tab lays over the preview.
        MeshWarpView mesh = overPreview(MeshWarpView.class);
        // Reset on a flat grid changes nothing and records nothing.
        click(R.id.ivResetWrap3d);
        // Control point [1][1] of the 4 x 4 grid lies a third into the box.
        float x = box.getX() + box.getWidth() / 3;
        float y = box.getY() + box.getHeight() / 3;
        drag(mesh, x, y, x + 20, y + 10);
        frames();
        rendered();
        Template.Element element = ((CustomTemplateProject) field(activity, "template")).getTemplate().elements.get(0);
        MeshData warped = element.meshData;
        // Vertex (33, 33) of the 100 x 100 mesh, times 2 for its x and y pair, is index 6666, the
        // x of control point [1][1]; the next index holds its y.
        int dragged = (33 * 100 + 33) * 2;
        // The mesh stores box-relative pixels, so the 20 px drag shows as x + 20 - box.getX().
        assertEquals(x + 20 - box.getX(), warped.points[dragged], 0.5f);
        // The box's material holds the very MeshData object kept on the template element.
        assertSame(warped, field(box.getMaterial(), "meshData"));
        // A drag between the control points moves none and records nothing, so undo takes back the warp.
        assertEquals(1, steps());
        // This drag starts a sixth of the way into the box, between control points, so it grabs
        // none and leaves one step.
        drag(mesh, box.getX() + box.getWidth() / 6, box.getY() + box.getHeight() / 6, x + 20, y + 10);
        frames();
        assertEquals(1, steps());
        click(R.id.btnUndo);
        rendered();
        // After undo the point's y is back at a third of the box's height.
        assertEquals(y - box.getY(), element.meshData.points[dragged + 1], 0.5f);
        assertSame(element.meshData, field(box.getMaterial(), "meshData"));
        // The grid over the preview shows the point back in its place.
        assertEquals(x - box.getX(), mesh.getMeshData().points[dragged], 0.5f);
        click(R.id.btnRedo);
        rendered();
        // Redo hands the box back the same MeshData object, not a copy.
        assertSame(warped, field(box.getMaterial(), "meshData"));
    }

    /**
     * Opens a kept template by its id on the 3D tab; answers the tab's grid.
     */
    private MeshWarpView reopen3d(int templateId) {
        // Starts a new activity by id and gives it a surface before the 3D tab is opened.
        start(new Intent().putExtra(MockupCustomActivity.EXTRA_TEMPLATE_ID, templateId));
        surface();
        click(R.id.tv3d);
        frames();
        return overPreview(MeshWarpView.class);
    }

    @Test
    public void aKeptWarpShowsOnTheReopened3dGridAndStaysThroughTheNextDragWhichBackDoesNotKeep() {
        ImageLayer box = previewer().getEraserGroup();
        // Thirds of the box, where control points [1][1] and [2][2] lie.
        float w = box.getWidth() / 3;
        float h = box.getHeight() / 3;
        click(R.id.tv3d);
        // [1][1] is dragged 20 px left and 10 px up before Next keeps the template.
        drag(overPreview(MeshWarpView.class), box.getX() + w, box.getY() + h, box.getX() + w - 20, box.getY() + h - 10);
        frames();
        int kept = next().templateId;
        // Vertex (33, 33) of the 100 x 100 mesh is control point [1][1], (66, 66) is [2][2].
        int first = (33 * 100 + 33) * 2;
        int second = (66 * 100 + 66) * 2;
        MeshWarpView mesh = reopen3d(kept);
        // The reopened grid shows [1][1] still moved: its x is w - 20.
        assertEquals(w - 20, mesh.getMeshData().points[first], 0.5f);
        box = previewer().getEraserGroup();
        // After reopening, [2][2] is dragged 20 px right and 10 px down.
        drag(mesh, box.getX() + 2 * w, box.getY() + 2 * h, box.getX() + 2 * w + 20, box.getY() + 2 * h + 10);
        frames();
        MeshData warped = ((CustomTemplateProject) field(activity, "template")).getTemplate().elements.get(0).meshData;
        // The new warp adds to the kept one: both points have moved.
        assertEquals(w - 20, warped.points[first], 0.5f);
        assertEquals(2 * w + 20, warped.points[second], 0.5f);
        // Back leaves the kept template as Next saved it.
        click(R.id.ivBack);
        // Back drops the [2][2] drag, so the reopened grid shows it at 2w once more.
        assertEquals(2 * w, reopen3d(kept).getMeshData().points[second], 0.5f);
    }

    @Test
    public void blendingSlidesTheOffsetAndSwitchesTheBlendUndoneAndRedone() {
        ImageLayer box = previewer().getEraserGroup();
        click(R.id.tvBlending);
        SeekBar offsetX = activity.findViewById(R.id.sbFunctionX);
        // Off while off, the slider touched where it stands and On while on record nothing.
        click(R.id.swOff);
        // A drag from the middle to the right end changes the offset, which is one step.
        drag(offsetX, offsetX.getWidth() / 2f, 5, offsetX.getWidth() - 1, 5);
        // A touch on the slider where its thumb already stands records nothing.
        drag(offsetX, offsetX.getWidth() - 1, 5, offsetX.getWidth() - 1, 5);
        // The first On is the second step; the second On changes nothing.
        click(R.id.swOn);
        click(R.id.swOn);
        assertEquals(2, steps());
        rendered();
        // The slider at its right end gives an offset above 100.
        assertTrue((float) field(box.getParent().getFilter(), "offsetX") > 100);
        assertEquals(BlendMode.MULTIPLY, field(box.getParent().getFilter(), "blendMode"));
        // The blend switch was the last step, so the first undo clears the blend mode and the
        // second sets the offset back to 0.
        click(R.id.btnUndo);
        rendered();
        assertNull(field(box.getParent().getFilter(), "blendMode"));
        click(R.id.btnUndo);
        rendered();
        assertEquals(0f, (float) field(box.getParent().getFilter(), "offsetX"), 0f);
        click(R.id.btnRedo);
        rendered();
        assertTrue((float) field(box.getParent().getFilter(), "offsetX") > 100);
    }

    @Test
    public void aPinchOnTheRetouchTabZoomsAsFarAsTheFingersSpread() {
        rendered();
        click(R.id.tvRetouch);
        RetouchView retouch = overPreview(RetouchView.class);
        frames();
        android.view.ViewGroup container = (android.view.ViewGroup) retouch.getParent();
        float x = retouch.getLeft() + retouch.getWidth() / 2f;
        float y = retouch.getTop() + retouch.getHeight() / 2f;
        // The action encodes pointer index 1, so the pointer down names the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        container.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y - 20));
        // The fingers start 40 px apart, 20 px either side of the view's centre.
        container.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, x, y - 20, x, y + 20));
        // The fingers spread 80 px further apart in five moves.
        for (int d = 28; d <= 60; d += 8) {
            container.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y - d, x, y + d));
        }
        float grown = retouch.getScaleX() - 1;
        // The scale may grow by no more than the extra spread over the view's width; with a width
        // of 400 that is at most 0.2.
        assertTrue(grown + " of " + retouch.getWidth(), grown > 0 && grown <= 80f / retouch.getWidth() + 0.001f);
        container.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, x, y - 60, x, y + 60));
        container.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y - 60));
        // Lifting the fingers keeps the zoom the pinch reached.
        assertEquals(1 + grown, retouch.getScaleX(), 0.001f);
    }

    @Test
    public void aRetouchStrokeHandsTheRetouchedImageToThePreviewUndoneAndRedone() {
        // The project's clip for element 1, whose image path the retouch replaces.
        ImageClip clip = (ImageClip) ((prilaren.com.pack.bean.Project) field(previewer(), "project")).getClipByElementId(1);
        String placeholder = clip.getMediaMetadata().filePath;
        ImageLayer box = previewer().getEraserGroup();
        // The box's place before any retouch, compared after each undo and redo.
        String place = place(box);
        // A warp on the 3D tab first, at control point [1][1].
        click(R.id.tv3d);
        MeshWarpView mesh = overPreview(MeshWarpView.class);
        float x = box.getX() + box.getWidth() / 3;
        float y = box.getY() + box.getHeight() / 3;
        drag(mesh, x, y, x + 20, y + 10);
        frames();
        // The bitmap the 3D grid drew over the warped box, before any retouch.
        Bitmap shown = field(mesh, "bitmap");
        click(R.id.tvRetouch);
        RetouchView retouch = overPreview(RetouchView.class);
        frames();
        // A 20 px stroke across the retouch view's centre.
        drag(retouch, retouch.getWidth() / 2f - 10, retouch.getHeight() / 2f, retouch.getWidth() / 2f + 10, retouch.getHeight() / 2f);
        // The retouched image is handed over off the main thread, so the clip's path is polled
        // until it changes.
        waitFor(() -> !placeholder.equals(clip.getMediaMetadata().filePath));
        String retouched = clip.getMediaMetadata().filePath;
        assertTrue(new File(retouched).exists());
        // Undo and redo give the box back its place and size, each time.
        for (int i = 0; i < 2; i++) {
            click(R.id.btnUndo);
            assertEquals(placeholder, clip.getMediaMetadata().filePath);
            rendered();
            assertEquals(place, place(box));
            click(R.id.btnRedo);
            assertEquals(retouched, clip.getMediaMetadata().filePath);
            rendered();
            assertEquals(place, place(box));
        }
        // The 3D grid loads the retouched picture (as grey as the placeholder), warped as it was,
        // and the placeholder again when undo takes the retouch back there.
        click(R.id.tv3d);
        frames();
        // Back on the 3D tab the grid loads a new bitmap, and its control point keeps the warp.
        Bitmap retouchedGrid = field(mesh, "bitmap");
        assertNotSame(shown, retouchedGrid);
        assertEquals(x + 20 - box.getX(), mesh.getControlPoints()[(4 + 1) * 2], 0.5f);
        click(R.id.btnUndo);
        frames();
        // Undo of the retouch makes the grid load the placeholder again, as a new bitmap.
        assertNotSame(retouchedGrid, field(mesh, "bitmap"));
        click(R.id.btnRedo);
        // Next keeps it as the template's placeholder.
        byte[] image = readAllBytes(retouched);
        assertArrayEquals(image, readAllBytes(next().getTemplate().getImagePath("placeholder.png")));
    }
}
