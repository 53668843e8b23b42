/*
 * Holds back work on an animated template until its render setup exists. Callers queue tasks with
 * runOnReady; init stores the frame cache and view size, marks the renderer ready and drains the
 * queue. After release, new tasks wait again for the next init.
 */
package prilaren.com.pack.preview;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.gl.core.RenderState;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.Project;

/**
 * Renders an animated template's frame at a given time. init prepares it on the render thread for
 * a view size and then runs the tasks that waited for it to be ready; release undoes init.
 */
public class AnimationRenderer {

    private final Project project;
    private final List<Runnable> readyTasks = new ArrayList<>();
    /**
     * volatile, so a ready set on the render thread is seen by other threads calling isReady or
     * runOnReady.
     */
    private volatile boolean ready;
    private FrameCache frameCache;
    private int width;
    private int height;
    /**
     * The last time given to renderFrame, in microseconds.
     */
    volatile long timeUs;

    public AnimationRenderer(Project project) {
        this.project = project;
    }

    /**
     * Runs the task at once when ready, otherwise at the end of the next init.
     */
    public void runOnReady(Runnable task) {
        if (ready) {
            task.run();
        } else {
            readyTasks.add(task);
        }
    }

    public void init(FrameCache frameCache, int width, int height) {
        this.frameCache = frameCache;
        this.width = width;
        this.height = height;
        // Set before the tasks run, so a task that calls runOnReady runs at once instead of being
        // queued again.
        ready = true;
        // Runs a copy of the list, so a task that queues more work, after a release, doesn't
        // disturb the loop; that work waits for the next init.
        List<Runnable> tasks = new ArrayList<>(readyTasks);
        readyTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void release() {
        // Tasks queued from now on stay queued until init runs again.
        ready = false;
        frameCache = null;
    }

    /**
     * Draws the frame at timeUs into the target; the engine stand-in draws nothing.
     */
    public void renderFrame(RenderState target, long timeUs) {
        this.timeUs = timeUs;
    }
}
