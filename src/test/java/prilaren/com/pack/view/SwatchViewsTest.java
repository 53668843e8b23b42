/*
 * Renders small colour views with native graphics and checks their pixels, measured sizes,
 * selection state and click reporting. Views that need an activity, the swatch button and the
 * colour selector, get one. The others use the application context.
 */
package prilaren.com.pack.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static prilaren.com.pack.view.EraserViewTest.layout;
import static prilaren.com.pack.view.EraserViewTest.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import prilaren.com.pack.view.colorView.ColorSelectorView;
import prilaren.com.pack.view.colorView.ColorStripView;
import prilaren.com.pack.view.colorView.ColorSwatchButton;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwatchViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void blurCircleDrawsItsCircleOnTheBackgroundAtItsOwnSize() {
        // The constructor's 120x80 is what measure reports under the UNSPECIFIED specs of
        // measure(0, 0).
        BlurCircleView view = new BlurCircleView(context, 120, 80);
        view.setInnerRadius(30).setColor(Color.RED);
        view.measure(0, 0);
        assertEquals(120, view.getMeasuredWidth());
        assertEquals(80, view.getMeasuredHeight());
        view.layout(0, 0, 120, 80);
        Bitmap out = render(view);
        // The inner blur softens the circle a little even at its centre.
        int centre = out.getPixel(60, 40);
        assertEquals(0xff, Color.red(centre));
        // The centre stays fully red but is not pure red, since green stays below 0x20.
        assertTrue(Color.green(centre) < 0x20);
        // Outside the circle, the white background shows.
        assertEquals(Color.WHITE, out.getPixel(2, 2));

        // With a draw alpha of 0, the circle disappears, leaving the centre white.
        view.setDrawAlpha(0);
        assertEquals(Color.WHITE, render(view).getPixel(60, 40));
    }

    @Test
    public void colorCircleDrawsItsFillGrowsWhenSelectedAndReportsClicks() {
        ColorCircleView circle = new ColorCircleView(context);
        FrameLayout parent = new FrameLayout(context);
        parent.addView(circle, new FrameLayout.LayoutParams(10, 10));
        circle.selected = true;
        // selected is set first because the size depends on it: a selected size of 40 gives a 48
        // px width. The params stay FrameLayout params, so the parent still accepts them.
        circle.setSize(40);
        assertEquals(48, circle.getLayoutParams().width);
        assertTrue(circle.getLayoutParams() instanceof FrameLayout.LayoutParams);

        circle.fillColor = Color.GREEN;
        // Laid out at the new 48x48 before drawing, so the centre is at 24,24.
        layout(circle, 48, 48);
        Bitmap out = render(circle);
        assertEquals(Color.GREEN, out.getPixel(24, 24));
        // The corner falls outside the round fill and stays transparent.
        assertEquals(Color.TRANSPARENT, out.getPixel(1, 1));

        View[] clicked = new View[1];
        circle.listener = c -> clicked[0] = c;
        circle.performClick();
        assertSame(circle, clicked[0]);
    }

    @Test
    public void colorStripDrawsOneColourOrStripesAndMasksWhenSelected() {
        ColorStripView strip = new ColorStripView(context);
        layout(strip, 60, 60);
        strip.setColor(Color.BLUE);
        assertEquals(Color.BLUE, render(strip).getPixel(30, 30));

        // Selection draws a mask over the colour, so blue drops below 0xff until
        // setShowMask(false) removes the mask.
        strip.setSelected(true);
        int masked = render(strip).getPixel(30, 30);
        assertNotEquals(Color.BLUE, masked);
        assertTrue(Color.blue(masked) < 0xff);
        strip.setShowMask(false);
        assertEquals(Color.BLUE, render(strip).getPixel(30, 30));

        strip.setSelected(false);
        // Two colours split the 60 px height into halves, red above y 30 and green below.
        strip.setColors(new int[]{Color.RED, Color.GREEN});
        Bitmap out = render(strip);
        assertEquals(Color.RED, out.getPixel(30, 15));
        assertEquals(Color.GREEN, out.getPixel(30, 45));

        // The near-white threshold lies between 0xF0 and 0xF5 per channel: 0xF5F5F5 counts as near
        // white, and 0xF0F0F0 does not.
        assertTrue(strip.isNearWhite(0xFFF5F5F5));
        assertTrue(!strip.isNearWhite(0xFFF0F0F0));
    }

    @Test
    public void swatchButtonShowsItsColourAndMarkAndTheSelectorItsStrip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // create returns null for colour 0.
        assertNull(ColorSwatchButton.create(activity, 0));
        ColorSwatchButton swatch = ColorSwatchButton.create(activity, Color.RED);
        layout(swatch, 40, 40);
        assertEquals(Color.RED, render(swatch).getPixel(17, 16));
        // Child 1 is the mark. It stays INVISIBLE, keeping its space, until the swatch is
        // selected.
        View mark = swatch.getChildAt(1);
        assertEquals(View.INVISIBLE, mark.getVisibility());
        swatch.setSelected(true);
        assertEquals(View.VISIBLE, mark.getVisibility());
        swatch.setColor(Color.BLUE);
        assertEquals(Color.BLUE, swatch.getColor());

        ColorSelectorView selector = new ColorSelectorView(activity, null, 40, 60, true);
        selector.setColors(new int[]{Color.RED, Color.GREEN});
        // The selector's colour becomes the first colour in the array it was given.
        assertEquals(Color.RED, selector.getColor());
        View editIcon = selector.getChildAt(1);
        assertFalse(selector.isColorSelected());
        // Selecting the selector also shows child 1, its edit icon.
        selector.setSelected(true);
        assertTrue(selector.isColorSelected());
        assertEquals(View.VISIBLE, editIcon.getVisibility());
    }
}
