/*
 * Binds entries from the bundled guide JSON assets to the four guide page holders, all under one
 * FrameLayout, and checks their text, image visibility and media sizes. The parent is attached and
 * laid out first, so its width can serve as the base for the expected sizes. The eraser and custom
 * pages are then attached and the looper idled again, so their posted size changes have run before
 * any check. The splash holder also reports its next-button tap through a callback.
 */
package prilaren.com.pack.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.common.utils.json.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;

import prilaren.com.pack.bean.EraserGuide;
import prilaren.com.pack.bean.GuideInfo;
import prilaren.com.pack.bean.SplashGuide;
import prilaren.com.pack.bean.TipInfo;
import prilaren.com.pack.databinding.ItemEraserGuideBinding;
import prilaren.com.pack.databinding.ItemGuideInfoBinding;
import prilaren.com.pack.databinding.ItemMockupGuideBinding;
import prilaren.com.pack.databinding.ItemSplashGuideBinding;
import prilaren.com.pack.utils.AssetFileUtils;
import prilaren.com.pack.utils.DensityUtils;

@RunWith(RobolectricTestRunner.class)
public class GuideHoldersTest {

    /**
     * A Jackson TypeReference keeps the list's element type at runtime, which a plain Class cannot
     * do for a generic List.
     */
    private static <T> List<T> bundled(String asset, TypeReference<List<T>> type) throws IOException {
        return JsonUtils.readFromStream(AssetFileUtils.instance.open(asset), type);
    }

    @Test
    public void theFourGuidePagesShowTheirDataAndSizeTheirMedia() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // Lets the activity lay out the parent, so its width is known and non-zero.
        ShadowLooper.idleMainLooper();
        int parentWidth = parent.getWidth();
        assertTrue(parentWidth > 0);

        EraserGuideHolder eraser = new EraserGuideHolder(activity, parent);
        eraser.bind(bundled("guides/eraser_guide.json", new TypeReference<List<EraserGuide>>() {}).get(0));
        GuideInfoHolder custom = new GuideInfoHolder(activity, parent);
        custom.bind(bundled("guides/custom_guide.json", new TypeReference<List<GuideInfo>>() {}).get(0));
        // In the mockup tips, entry 0 has an image and entry 2 is text only, as the visibility
        // checks below expect.
        List<TipInfo> tips = bundled("guides/mockup_guide.json", new TypeReference<List<TipInfo>>() {});
        MockupGuideHolder withImage = new MockupGuideHolder(activity, parent);
        withImage.bind(tips.get(0));
        MockupGuideHolder textOnly = new MockupGuideHolder(activity, parent);
        textOnly.bind(tips.get(2));
        // A one-element array lets the lambda store the index it is given.
        int[] next = {-1};
        SplashGuideHolder splash = new SplashGuideHolder(activity, parent, index -> next[0] = index);
        // The whole splash list is bound with index 1. The next button later reports that same
        // index.
        splash.bind(bundled("guides/splash_guide.json", new TypeReference<List<SplashGuide>>() {}), 1);
        parent.addView(eraser.getView());
        parent.addView(custom.getView());
        // Idles again so the holders' size changes, made after they were attached, have run.
        ShadowLooper.idleMainLooper();

        ItemEraserGuideBinding eraserViews = ItemEraserGuideBinding.bind(eraser.getView());
        assertEquals("Paint to erase.", eraserViews.tvTips.getText().toString());
        assertEquals(parentWidth, eraserViews.videoPlayer.getLayoutParams().width);
        // The height is the parent width / 1.3913044, truncated by the int cast. For example, a
        // width of 100 gives 71.
        assertEquals((int) (parentWidth / 1.3913044f), eraserViews.videoPlayer.getLayoutParams().height);

        ItemGuideInfoBinding customViews = ItemGuideInfoBinding.bind(custom.getView());
        assertEquals("Cut out", customViews.tvTitle.getText().toString());
        assertEquals("Erase the background of your photo.", customViews.tvTips.getText().toString());
        // The custom page's video is sized from the screen width minus 40 dp, not from the parent.
        assertEquals(DensityUtils.getScreenWidth() - DensityUtils.dp(40), customViews.videoPlayer.getLayoutParams().width);
        assertTrue(custom.getView().getClipToOutline());

        ItemMockupGuideBinding imageViews = withImage.getBinding();
        assertEquals("Pick a template", imageViews.tvTitle.getText().toString());
        assertEquals("Choose a mockup and tap a picture box.", imageViews.tvTip.getText().toString());
        assertEquals(View.VISIBLE, imageViews.ivImage.getVisibility());
        // The image width is the screen width minus 60 dp.
        assertEquals(DensityUtils.getScreenWidth() - DensityUtils.dp(60), imageViews.ivImage.getLayoutParams().width);
        assertEquals(View.GONE, textOnly.getBinding().ivImage.getVisibility());

        ItemSplashGuideBinding splashViews = ItemSplashGuideBinding.bind(splash.getView());
        assertEquals("Custom mockups", splashViews.tvTips1.getText().toString());
        assertEquals("Cut out your own photos", splashViews.tvTips2.getText().toString());
        // The splash video, unlike the custom one, is sized from the parent width, minus 8 dp.
        assertEquals(parentWidth - DensityUtils.dp(8), splash.getVideoView().getLayoutParams().width);
        splashViews.btnNext.performClick();
        assertEquals(1, next[0]);
    }
}
