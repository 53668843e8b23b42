/*
 * Drives four editor views in a Robolectric activity. Their listener callbacks are recorded as
 * strings in one list, and the whole sequence is compared at the end, so both order and missing
 * calls are checked. DeleteProjectView attaches itself to the content view and reports selection
 * and delete taps. LogoCutoutView fills its list from a background read before it can be laid out
 * and tapped. TemplateBannerView sizes itself from a given width, and MenuEditItemView shows an
 * icon and a name.
 */
package prilaren.com.pack.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static prilaren.com.pack.activity.custom.MockupCustomActivityTest.waitFor;
import static prilaren.com.pack.view.EraserViewTest.layout;
import static prilaren.com.pack.dialog.Fingers.tap;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.accordion.mockup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.utils.DensityUtils;

@RunWith(RobolectricTestRunner.class)
public class EditorViewsTest {

    private Activity activity;
    /**
     * JUnit creates a new test class instance for each test, so this list starts empty in every
     * test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void deleteBarCountsTheSelectionAndDeletesOnlyAboveZero() {
        DeleteProjectView bar = DeleteProjectView.show(activity, new DeleteProjectView.DeleteListener() {
            public void onClose() { calls.add("close"); }
            public void onDelete() { calls.add("delete"); }
            public void onSelectAllChanged(boolean selectAll) { calls.add("shown " + selectAll); }
            public void onSelectAllToggled(boolean selectedAll) { calls.add("all " + selectedAll); }
        });
        // show() adds the bar to the activity's android.R.id.content.
        assertSame(activity.findViewById(android.R.id.content), bar.getParent());
        bar.setProjectType(1001);
        assertEquals("DESIGN", text(bar, R.id.tvTitle));

        bar.setSelectedNum(0);
        assertEquals("0 selected", text(bar, R.id.tvNum));
        // With 0 selected, the delete tap must produce no callback. That is why "delete" appears
        // only once in the expected list, after 3 are selected.
        tap(bar.findViewById(R.id.ivDelete));
        // The first toggle reports "all true" and the label becomes "Unselect all". The second
        // toggle reports "all false" and the label goes back to "Select all".
        tap(bar.findViewById(R.id.tabSelect));
        assertEquals("Unselect all", text(bar, R.id.tvSelect));
        bar.setSelectedNum(3);
        assertEquals("3 selected", text(bar, R.id.tvNum));
        tap(bar.findViewById(R.id.ivDelete));
        tap(bar.findViewById(R.id.tabSelect));
        assertEquals("Select all", text(bar, R.id.tvSelect));
        tap(bar.findViewById(R.id.ivClose));

        // Per the expected list, show reported onSelectAllChanged(true) first, and dismiss reports
        // false last, after the close tap.
        bar.dismiss(activity);
        assertNull(bar.getParent());
        assertEquals(List.of("shown true", "all true", "delete", "all false", "close", "shown false"), calls);
    }

    @Test
    public void logoListReportsATappedLogoAndAnEmptyGroup() {
        LogoCutoutView view = new LogoCutoutView(activity);
        view.setListener(new LogoCutoutView.LogoListener() {
            public void onLogoEmpty() { calls.add("empty"); }
            public void onLogoSelected(Logo logo) { calls.add("logo " + logo.id); }
        });
        RecyclerView list = view.findViewById(R.id.rv_cutout);
        // The bundled selected designs (2 groups of 2) arrive from a background read: 2 name rows and 4 logos.
        waitFor(() -> list.getAdapter().getItemCount() >= 6);
        assertEquals(6, list.getAdapter().getItemCount());
        // A layout pass is needed before findViewHolderForAdapterPosition can return holders. A
        // height of 2000 fits all six rows.
        layout(view, 400, 2000);
        // Position 0 is the first group's name row, so position 1 is its first logo.
        View firstLogo = list.findViewHolderForAdapterPosition(1).itemView;
        ImageView image = firstLogo.findViewById(R.id.ivImage);
        assertEquals(DensityUtils.dp(150), image.getLayoutParams().width);
        // Its bundled preview shows.
        waitFor(() -> image.getDrawable() != null);
        firstLogo.performClick();
        // The first tap selects logo 3001. A second tap on the same logo reports onLogoEmpty
        // instead.
        firstLogo.performClick();
        assertEquals(List.of("logo 3001", "empty"), calls);

        LogoGroup empty = new LogoGroup();
        empty.name = "Empty";
        empty.logos = new ArrayList<>();
        // A group with no logos still gives its name row, and tapping that row reports empty.
        view.setData(Collections.singletonList(empty));
        layout(view, 400, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(List.of("logo 3001", "empty", "empty"), calls);
    }

    @Test
    public void templateBannerScalesFromItsLayoutSizesOnEveryCall() {
        TemplateBannerView banner = new TemplateBannerView(activity);
        activity.setContentView(banner);
        // The text size is captured before any setWidth call, as the base for the scale check.
        float textSize = banner.binding.tvBtnGo.getTextSize();
        int width = 2 * DensityUtils.dp(345f);
        banner.setWidth(width);
        // Calling setWidth twice with the same width must give the same result as calling it once.
        banner.setWidth(width);
        // Runs any work the view posted to the main thread before the sizes are read.
        ShadowLooper.idleMainLooper();
        assertEquals(width, banner.binding.rootFrame.getLayoutParams().width);
        // The height is (width minus 13 dp on each side) / 2.0294118, truncated by the int cast.
        // For example, at one pixel per dp, a width of 690 gives 664 / 2.0294118, which is about
        // 327.
        assertEquals((int) ((width - DensityUtils.dp(13) * 2) / 2.0294118f), banner.binding.rootFrame.getLayoutParams().height);
        // Twice the layout sizes, not four times.
        assertEquals(2 * textSize, banner.binding.tvBtnGo.getTextSize(), 0.5f);
        // The 12 dp arrow size is converted by the platform, independently of DensityUtils.
        int arrow = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        assertEquals(2 * arrow, banner.binding.ivArrow.getLayoutParams().width);
        assertNotNull(banner.binding.ivBanner.getDrawable());

        banner.setListener(() -> calls.add("banner"));
        // A click on the banner image goes to the listener set just before.
        banner.binding.ivBanner.performClick();
        assertEquals(List.of("banner"), calls);
    }

    @Test
    public void menuItemShowsItsIconAndName() {
        MenuEditItemView item = new MenuEditItemView(activity);
        item.setIconRes(R.drawable.edit_image_edit);
        item.setNameStr("Brush");
        assertEquals("Brush", text(item, R.id.tvName));
        assertTrue(((ImageView) item.findViewById(R.id.ivIcon)).getDrawable() != null);
    }
}
