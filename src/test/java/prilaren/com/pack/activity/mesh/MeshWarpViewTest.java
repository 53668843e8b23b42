/*
 * Drives a MeshWarpView in Robolectric with native graphics. A blank 200 x 200 PNG is written to
 * the cache and loaded into the view, then a down-move-up drag on one control point is checked
 * against the dense mesh the view exports. The order of steps matters. loadImage comes first, then
 * running UI tasks so the posted image load lands, then layout so touches have bounds to clamp to,
 * and only then the drag.
 */
package prilaren.com.pack.activity.mesh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import prilaren.com.pack.bean.template.MeshData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeshWarpViewTest {

    @Test
    public void dragOfAControlPointMovesTheMeshThroughIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "mesh.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // loadImage takes a file path, so a real PNG is written; PNG is lossless, so the
            // quality of 100 changes nothing.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MeshWarpView view = new MeshWarpView(activity);
        activity.setContentView(view);
        // A touch before the image is there moves nothing.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 67, 67, 0));
        view.loadImage(file.getPath(), 1000, 0, 0, 200, 200, 0);
        // The image is applied by a post that runs once the view is attached.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        view.layout(0, 0, 200, 200); // touches are clamped to the view's bounds
        // A 4 x 4 grid on 200 x 200 has control point [1][1] at (66.7, 66.7).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 67, 67, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 80, 0));
        // The final position comes from the up event: the point ends at (100, 90), not at the
        // move's (90, 80).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 90, 0));
        MeshData data = view.getMeshData();
        // 99 columns of cells means 100 vertices a row; points holds interleaved x,y pairs, so
        // vertex (row r, column c) starts at index (r * 100 + c) * 2.
        assertEquals(99, data.cols);
        // Vertex (33, 33) of the 100 x 100 grid sits at u = v = 1/3, on the dragged point.
        int dragged = (33 * 100 + 33) * 2;
        assertEquals(100, data.points[dragged], 0.01);
        assertEquals(90, data.points[dragged + 1], 0.01);
        // The last pair is vertex (99, 99), the far corner at (200, 200), which the drag must
        // leave in place.
        assertEquals("undragged corner", 200, data.points[data.points.length - 2], 0.01);
        assertEquals("undragged corner", 200, data.points[data.points.length - 1], 0.01);
    }
}
