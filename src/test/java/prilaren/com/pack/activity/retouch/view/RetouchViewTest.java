/*
 * Checks RetouchView's inpainting end to end. Touch events paint a stroke into a mask, which is
 * rendered when the view is drawn. The up event then starts work that reports onResult and
 * onFinish through the callback. Latches with timeouts wait for those calls, since they can come
 * from another thread after dispatch returns. One test checks that a blemish is filled from its
 * surroundings, and the other that a stroke too small to retouch still reaches onFinish.
 */
package prilaren.com.pack.activity.retouch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.dialog.PopupDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RetouchViewTest {

    @Test
    public void strokeOverABlemishCallsBackWithItFilledFromAround() throws Exception {
        RetouchView view = new RetouchView(RuntimeEnvironment.getApplication());
        // The view is laid out at the same 200 x 200 size as the source bitmap.
        view.layout(0, 0, 200, 200);
        Bitmap source = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        // A single black pixel at the centre is the blemish on an otherwise uniform blue field.
        source.setPixel(100, 100, Color.BLACK);
        view.setSourceBitmap(source);
        // A radius of 20 around the stroke along y = 100, from x 60 to 140, covers (100, 100) with
        // room to spare.
        view.setRadius(20f);
        Bitmap[] result = new Bitmap[1];
        CountDownLatch done = new CountDownLatch(2); // the result, then the end of the work
        view.setInpaintCallback(new RetouchView.InpaintCallback() {
            public void postAction(PopupDialog.Callback callback) { }
            public void onStart() { }
            public void onResult(Bitmap bitmap, boolean isSharpen) {
                result[0] = bitmap;
                done.countDown();
            }
            public void onFinish() {
                done.countDown();
            }
        });
        view.setMotionListener(new MotionListener() {
        });
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 100, 0));
        for (int x = 70; x <= 140; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        // The mask is painted when the view draws, as after each move.
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 140, 100, 0));
        assertTrue("no result", done.await(10, TimeUnit.SECONDS));
        // Because it is filled from the blue around it, the blemish pixel must now read pure blue.
        assertEquals(Color.BLUE, result[0].getPixel(100, 100));
    }

    @Test
    public void aStrokeTooSmallToRetouchStillEndsTheWork() throws Exception {
        RetouchView view = new RetouchView(RuntimeEnvironment.getApplication());
        view.setSourceBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // A radius of 2 and a single point with no move make a stroke too small to retouch; only
        // onFinish is awaited, as no result is expected.
        view.setRadius(2f);
        CountDownLatch finished = new CountDownLatch(1);
        view.setInpaintCallback(new RetouchView.InpaintCallback() {
            public void postAction(PopupDialog.Callback callback) { }
            public void onStart() { }
            public void onResult(Bitmap bitmap, boolean isSharpen) { }
            public void onFinish() {
                finished.countDown();
            }
        });
        view.setMotionListener(new MotionListener() {
        });
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 100, 0));
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 100, 0));
        assertTrue("the work never ended", finished.await(10, TimeUnit.SECONDS));
    }
}
