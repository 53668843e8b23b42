/*
 * Drives the colour picker dialog through its layout views and checks that the RGB and HSB panels
 * show the same colour after edits in either panel. The first test records every listener callback
 * as text, so it can assert their order through a bar touch, a step button, OK, and a cancel after
 * reopening. The second test draws the hue bar into a bitmap and compares pixel channels along the
 * gradient.
 */
package prilaren.com.pack.view.colorPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.accordion.mockup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

    private ColorPickerDialog dialog;

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the main-looper work queued by show and dismiss before the test reads views or
        // recorded calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rgbAndHsbStayInStepAndBothPanelDialectsHearTheChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // The listener implements both sets of callbacks, so a single list records them in the
        // order they arrive.
        dialog = new ColorPickerDialog.Builder(activity, 0).setCancelable(true)
                .setListener(new ColorPickerDialog.ColorChangeListener() {
                    // OutlinePanel's live and confirm callbacks
                    public void onColorSelecting(int c) { calls.add("selecting " + Integer.toHexString(c)); }
                    public void onConfirm(int c) { calls.add("confirm " + Integer.toHexString(c)); }
                    // EditShadowPanel's live callbacks
                    public void onColorPreview(int c) { calls.add("preview " + Integer.toHexString(c)); }
                    public void onColorChanging(int c) { calls.add("changing " + Integer.toHexString(c)); }
                    // both
                    public void onColorSelected(int c) { calls.add("selected " + Integer.toHexString(c)); }
                    public void onDismiss(boolean hasSelect, int c) { calls.add("dismiss " + hasSelect + " " + Integer.toHexString(c)); }
                }).build();
        dialog.setColor(Color.RED);
        dialog.show();
        idle();
        assertEquals(Arrays.asList("R", "255", "0", "0"), Arrays.asList(text(R.id.tv_color_1), text(R.id.tv_num_1), text(R.id.tv_num_2), text(R.id.tv_num_3)));

        // Touching the middle of the green bar (thumb radius 10, track 200 px) sets G to 127.
        ColorSeekBar green = dialog.findViewById(R.id.sb_color_2);
        // A 220x20 layout gives a thumb radius of 10 and a track from x 10 to 210, 200 px long.
        green.layout(0, 0, 220, 20);
        // x 110 gives (110 - 10) / 200 = 0.5; 0.5 of 255 is 127.5, and the test expects 127.
        green.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 110, 10, 0));
        int orange = Color.rgb(255, 127, 0);
        String hex = Integer.toHexString(orange);
        assertEquals("127", text(R.id.tv_num_2));
        // A single down event on the bar is expected to produce exactly these three callbacks, in
        // this order.
        assertEquals(Arrays.asList("selecting " + hex, "preview " + hex, "changing " + hex), calls);

        dialog.findViewById(R.id.tabHSB).performClick();
        float[] hsv = new float[3];
        Color.colorToHSV(orange, hsv);
        // Full saturation and brightness read as 100, so the HSB panel shows them as percentages;
        // the hue is the truncated degree value.
        assertEquals(Arrays.asList("H", "" + (int) hsv[0], "100", "100"),
                Arrays.asList(text(R.id.tv_color_1), text(R.id.tv_num_1), text(R.id.tv_num_2), text(R.id.tv_num_3)));

        // One brightness step down in HSB shows up in the RGB values.
        dialog.findViewById(R.id.iv_subtract_3).performClick();
        // One subtract step on the third HSB channel lowers brightness by 0.01, from 1.0 to 0.99.
        hsv[2] = 1f - 0.01f;
        int darker = Color.HSVToColor(hsv);
        dialog.findViewById(R.id.tabRgb).performClick();
        assertEquals(Arrays.asList("" + Color.red(darker), "" + Color.green(darker), "0"),
                Arrays.asList(text(R.id.tv_num_1), text(R.id.tv_num_2), text(R.id.tv_num_3)));

        calls.clear();
        dialog.findViewById(R.id.tvDone).performClick();
        idle();
        String dark = Integer.toHexString(darker);
        // OK reports false as the dismiss flag, after selected and confirm.
        assertEquals(Arrays.asList("selected " + dark, "confirm " + dark, "dismiss false " + dark), calls);
        assertFalse(dialog.isShowing());

        // Closing without OK after a change still hands the change over.
        dialog.show();
        idle();
        calls.clear();
        // The RGB tab was the last one chosen, so the third plus button raises blue from 0 to 1.
        dialog.findViewById(R.id.iv_plus_3).performClick();
        dialog.cancel();
        idle();
        // Cancelling after an edit reports true, with the edited colour.
        assertEquals("dismiss true " + Integer.toHexString(Color.rgb(Color.red(darker), Color.green(darker), 1)), calls.get(calls.size() - 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHueBarSweepsThroughTheHues() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new ColorPickerDialog.Builder(activity, 0).build();
        dialog.setColor(Color.RED);
        dialog.show();
        idle();
        dialog.findViewById(R.id.tabHSB).performClick();
        idle();
        ColorSeekBar hue = dialog.findViewById(R.id.sb_color_1);
        hue.layout(0, 0, 220, 20);
        Bitmap bitmap = Bitmap.createBitmap(220, 20, Bitmap.Config.ARGB_8888);
        hue.draw(new Canvas(bitmap));
        // A third of the way along the track is hue 120, green; the start is red.
        int start = bitmap.getPixel(12, 10);
        // The track starts at x 10 and is 200 px long, so 10 + 200 / 3 = 76 is a third of the way
        // along. x 12 sits just inside the red end.
        int third = bitmap.getPixel(10 + 200 / 3, 10);
        assertTrue(Integer.toHexString(start), Color.red(start) > Color.green(start));
        assertTrue(Integer.toHexString(third), Color.green(third) > Color.red(third));
    }
}
