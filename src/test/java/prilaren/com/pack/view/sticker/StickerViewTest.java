/*
 * Checks three behaviours of a StickerView: it moves its sticker's area by the distance dragged,
 * it snaps the area's centre onto an align target that a drag ends near, and it reports two quick
 * taps as a move followed by a click. setUp makes a fresh parent, view and sticker before each
 * test, and the listener appends to calls. touch() sends events whose raw coordinates are the
 * parent point and whose x and y are view-local, as a child view receives them. drag() builds a
 * down, one move and an up from the view's centre on top of touch().
 */
package prilaren.com.pack.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.utils.DensityUtils;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    private StickerView view;
    private Sticker sticker;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new StickerView(activity);
        // Gives the view a parent before setSticker; drag() later reads the centre from the layout
        // params' width and height.
        new OkStickersLayout(activity).addView(view, new FrameLayout.LayoutParams(0, 0));
        VisibilityParams params = new VisibilityParams();
        // The area starts at (100, 100) and is 200 by 100, so its centre starts at (200, 150).
        params.area.setPos(100, 100);
        params.area.setSize(200, 100);
        sticker = new Sticker(params, new ImageClip());
        view.setSticker(sticker);
        view.setOperationListener(new StickerView.OperationAdapter() {
            @Override
            public void onDelete(StickerView v) { }

            @Override
            public void onClick(StickerView v) {
                calls.add("click");
            }

            @Override
            public void onMove(StickerView v, float rawX, float rawY) {
                calls.add("move");
            }
        });
    }

    /** One touch at a point of the parent (the raw point); the view gets it in its own coordinates. */
    private void touch(int action, float parentX, float parentY) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, parentX, parentY, 0);
        // offsetLocation shifts x and y but not the raw point, so the raw values stay in parent
        // coordinates.
        event.offsetLocation(-view.getX(), -view.getY());
        view.onTouchEvent(event);
        // recycle returns the event to MotionEvent's pool, so the view must not keep it after
        // onTouchEvent.
        event.recycle();
    }

    /** A drag from the view's centre; with dx = dy = 0 (under 5 px and 200 ms) it is a tap. */
    private void drag(float dx, float dy) {
        float x = view.getX() + view.getLayoutParams().width / 2f;
        float y = view.getY() + view.getLayoutParams().height / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A single MOVE jumps straight to the end point, so the whole offset arrives in one event.
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void dragMovesStickerAndSnapsCentreToAlignTarget() {
        // Adding 40 and 30 to the area's (100, 100) gives (140, 130); the view's x stays ICON_HALF
        // left of the area's x.
        drag(40, 30);
        assertEquals(140f, sticker.params.area.x(), 0.01f);
        assertEquals(130f, sticker.params.area.y(), 0.01f);
        assertEquals(140f - StickerView.ICON_HALF, view.getX(), 0.01f);

        // The centre is now (240, 180); a drag that ends 1 dp off (300, 200) lands on it.
        view.setTargetAlignPos(new PointF(300, 200));
        // The centre (240, 180) plus (60 + 1 dp, 20 - 1 dp) ends at (300 + 1 dp, 200 - 1 dp); the
        // test expects the snap to pull it onto (300, 200) within half a pixel.
        drag(60 + DensityUtils.dp(1), 20 - DensityUtils.dp(1));
        assertEquals(300f, sticker.params.area.cx(), 0.5f);
        assertEquals(200f, sticker.params.area.cy(), 0.5f);
    }

    @Test
    public void secondQuickTapIsClick() {
        // The events carry time 0, so the test spaces the taps by moving the main looper clock
        // instead: a second ahead first, then 100 ms between taps, which is under the 200 ms that
        // drag()'s comment names.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(0, 0);
        // Two taps with no movement are expected to record exactly move, then click.
        assertEquals(List.of("move", "click"), calls);
    }
}
