/*
 * Tests the ThumbnailCache singleton, which renders template thumbnails in the background and
 * reports each finished request through a callback that adds its template id to a concurrent set.
 * The await helper polls until a condition holds. The tests then read cached bitmaps, trim the
 * cache, and cancel pending requests. tearDown releases the cache after every test, since the
 * singleton outlives each test instance.
 */
package prilaren.com.pack.helper.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static preview.PreviewControllerTest.await;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.utils.DensityUtils;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {

    private final ThumbnailCache cache = ThumbnailCache.getInstance();
    /**
     * Callbacks may arrive from the rendering thread, hence a concurrent set.
     */
    private final Set<Integer> done = ConcurrentHashMap.newKeySet();

    /** Requests a bundled template: phone_* are 1080 x 1350, tshirt_* 1080 x 1080. */
    private void request(int id, String name) {
        TemplateProject project = new TemplateProject();
        project.templateId = id;
        project.name = name;
        // The callback's result flag is ignored; any report at all counts as done.
        cache.requestThumbnail(project, ok -> done.add(id));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @After
    public void tearDown() {
        cache.release();
    }

    @Test
    public void rendersServesTrimsAndCancelsRequests() throws InterruptedException {
        // One renderer draws the templates in turn, each at its aspect fitted into 100 dp.
        int box = DensityUtils.dp(100);
        request(101, "phone_1");
        request(201, "tshirt_1");
        await(() -> done.size() == 2);
        // A phone template is 1080 x 1350, an aspect of 0.8, so it fits the box as round(box *
        // 0.8) by box; a t-shirt template is square and fills box by box.
        assertSize(Math.round(box * 0.8f), box, cache.getCachedBitmap(101));
        assertSize(box, box, cache.getCachedBitmap(201));

        // Trimming keeps only the listed ids, so 101 is evicted while 201 stays.
        cache.trimCache(Collections.singletonList(201));
        assertNull(cache.getCachedBitmap(101));
        assertNotNull(cache.getCachedBitmap(201));

        // Cancelled requests never report; a request after the cancel runs.
        request(102, "phone_2");
        request(202, "tshirt_2");
        // Both queued requests are dropped; clearing done afterwards leaves room only for reports
        // made after the cancel.
        cache.cancelPending();
        done.clear();
        request(202, "tshirt_2");
        await(() -> done.contains(202));
        assertNotNull(cache.getCachedBitmap(202));
        // The cancelled 102 was neither cached nor reported, while the resubmitted 202 went
        // through.
        assertNull(cache.getCachedBitmap(102));
        assertFalse(done.contains(102));
    }

    @Test
    public void aResultMadeStaleByTrimmingStillLetsTheQueueGoOn() throws InterruptedException {
        request(101, "phone_1");
        // Trimming to an empty list while 101 is still pending makes its result stale: it is
        // neither cached nor reported, yet the following 201 still runs.
        cache.trimCache(Collections.emptyList());
        request(201, "tshirt_1");
        await(() -> done.contains(201));
        assertFalse(done.contains(101));
        assertNull(cache.getCachedBitmap(101));
    }
}
