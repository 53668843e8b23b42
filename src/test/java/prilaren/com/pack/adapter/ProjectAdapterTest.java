/*
 * Binds two hand-made projects through ProjectAdapter without a RecyclerView, then checks each
 * row's image height against the project's preview proportions, the pro badge's visibility and
 * which listener method each click reaches.
 */
package prilaren.com.pack.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.bean.Project;

@RunWith(RobolectricTestRunner.class)
public class ProjectAdapterTest {

    @Test
    public void gridSizesTheImagesBadgesAProProjectWhileUnpaidAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Project tall = project(1, 900, 1200, true);
        Project square = project(2, 1000, 1000, false);
        List<Project> clicked = new ArrayList<>();
        List<Project> more = new ArrayList<>();
        ProjectAdapter adapter = new ProjectAdapter();
        adapter.projects = Arrays.asList(tall, square);
        adapter.listener = new ProjectAdapter.OnProjectActionListener() {
            @Override
            public void onItemClick(Project project) {
                clicked.add(project);
            }

            @Override
            public void onMoreClick(Project project) {
                more.add(project);
            }
        };
        FrameLayout parent = new FrameLayout(activity);

        // The view holders are created and bound by calling the adapter directly, so rows 0 and 1
        // map to tall and square.
        ProjectAdapter.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        ProjectAdapter.ViewHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(second, 1);

        assertEquals(2, adapter.getItemCount());
        assertTrue(adapter.itemWidth > 0);
        assertEquals(adapter.itemWidth, second.ivImage.getLayoutParams().height);
        // Height is itemWidth × height/width, truncated to an int. For 900×1200 with an itemWidth
        // of 300, that gives 300 × 1.333… = 400; the square project's height equals itemWidth.
        assertEquals((int) (adapter.itemWidth * (1200 * 1f / 900)), first.ivImage.getLayoutParams().height);
        assertEquals(View.VISIBLE, first.ivVip.getVisibility());
        // INVISIBLE hides the badge but keeps its space in the row, unlike GONE.
        assertEquals(View.INVISIBLE, second.ivVip.getVisibility());

        first.ivImage.performClick();
        second.ivMore.performClick();
        assertEquals(Arrays.asList(tall), clicked);
        assertEquals(Arrays.asList(square), more);
    }

    private static Project project(long id, int width, int height, boolean pro) {
        // prw and prh are the preview's width and height that the row sizes its image from, and
        // pro decides the badge.
        Project project = new Project();
        project.id = id;
        project.prw = width;
        project.prh = height;
        project.pro = pro;
        project.editTime = id;
        return project;
    }
}
