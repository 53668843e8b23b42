/*
 * Keeps an in-memory cache of template preview bitmaps and fills it by running one decode task at
 * a time on a shared single-thread executor. requestThumbnail filters out projects that need no
 * work, queues a task, and starts it when nothing is running; a task with a current result caches
 * it, reports success to the callback and starts the next queued task. A generation counter
 * captured by each task lets cancelPending, clearAll and trimCache invalidate work already in
 * flight, so late results are recycled instead of cached. Bitmaps are held through soft
 * references, so an entry can vanish under memory pressure.
 */
package prilaren.com.pack.helper.preview;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import prilaren.com.pack.bean.template.ModelTemplate;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.helper.TemplateHelper;
import prilaren.com.pack.utils.BitmapUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.utils.ThumbnailTask;

public class ThumbnailCache {
    private static ThumbnailCache instance;
    /**
     * Static, so every decode task runs on this one background thread, in submission order.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private Previewer loader;
    private boolean loaderReady;
    private final Map<Integer, SoftReference<Bitmap>> bitmapCache = new HashMap<>();
    /**
     * Holds ids that are queued, running or already decoded; an id stays after a successful
     * decode, which together with a live bitmap blocks a repeat request.
     */
    private final Set<Integer> pendingIds = new HashSet<>();
    private final LinkedList<ThumbnailTask<Integer>> taskQueue = new LinkedList<>();
    private TemplateHelper provider;
    private ThumbnailTask<Integer> currentTask;
    /**
     * Bumped to mark every task created before the bump as stale; each task compares its captured
     * value with the current one when its result arrives.
     */
    private final AtomicInteger generation = new AtomicInteger(0);

    private ThumbnailCache() {
    }

    /**
     * False when there is no entry, the soft reference has been cleared, or the bitmap was
     * recycled.
     */
    private boolean isBitmapValid(int templateId) {
        Bitmap bitmap = getCachedBitmap(templateId);
        return bitmap != null && !bitmap.isRecycled();
    }

    public static ThumbnailCache getInstance() {
        if (instance == null) {
            synchronized (ThumbnailCache.class) {
                if (instance == null) {
                    instance = new ThumbnailCache();
                }
            }
        }
        return instance;
    }

    /**
     * The new reference is stored before the old bitmap is recycled, so the map never points at a
     * recycled bitmap from this path.
     */
    private void cacheBitmap(int templateId, Bitmap bitmap) {
        SoftReference<Bitmap> bitmapRef = bitmapCache.get(templateId);
        Bitmap oldBmp = bitmapRef != null ? bitmapRef.get() : null;
        bitmapCache.put(templateId, new SoftReference<>(bitmap));
        BitmapUtils.recycle(oldBmp);
    }

    public void invalidateGeneration() {
        generation.incrementAndGet();
    }

    public void ensureLoader() {
        if (!loaderReady) {
            createLoader();
        }
    }

    /**
     * Chains the queue: each current result calls this again, so tasks run one after another
     * rather than all at once.
     */
    public void processNextTask() {
        if (taskQueue.isEmpty()) {
            // all tasks are finished
            currentTask = null;
            return;
        }
        currentTask = taskQueue.pollFirst();
        executor.execute(currentTask);
    }

    public void requestThumbnail(TemplateProject project, ResultCallback<Boolean> callback) {
        // Skips work only when the id is pending and its bitmap is still usable; a pending id
        // whose bitmap was cleared or recycled is queued again.
        if (pendingIds.contains(project.templateId) && isBitmapValid(project.templateId)) {
            return;
        }
        if (!project.updateDownloadState() || project.getTemplate() == null) {
            return;
        }
        if (provider != null && provider.hasBoxCount(project.getTemplate().boxCount)) {
            return;
        }
        if (project.template instanceof ModelTemplate) {
            return;
        }
        ensureLoader();
        pendingIds.add(project.templateId);
        ThumbnailTask<Integer> task = new ThumbnailTask<Integer>(project.templateId) {
            // Captured when the task is built, so a bump after queuing but before decoding still
            // marks this task stale.
            private final Integer capturedGen = generation.get();

            private void onBitmapDecoded(Integer capturedGen, Bitmap bitmap, TemplateProject project, ResultCallback<Boolean> callback) {
                // Stale result from before a generation bump: the bitmap is recycled, nothing is
                // cached, and the id can be requested again. The queue goes on unless
                // cancelPending has already let a newer task start.
                if (capturedGen != generation.get()) {
                    BitmapUtils.recycle(bitmap);
                    pendingIds.remove(project.templateId);
                    if (currentTask == this) {
                        processNextTask();
                    }
                    return;
                }
                // The result of BitmapUtils.copy is cached, not the decoded bitmap passed in.
                cacheBitmap(project.templateId, BitmapUtils.copy(bitmap));
                callback.onResult(true);
                processNextTask();
            }

            private void postDecodeResult(Integer capturedGen, TemplateProject project, ResultCallback<Boolean> callback, Bitmap bitmap) {
                ThreadUtils.post(() -> this.onBitmapDecoded(capturedGen, bitmap, project, callback));
            }

            // With no loader, decode posts no result.
            @Override
            public void decode(Integer templateId) {
                Previewer currentLoader = loader;
                if (currentLoader == null) {
                    return;
                }
                currentLoader.loadTemplate(project, bitmap -> this.postDecodeResult(capturedGen, project, callback, bitmap));
            }
        };
        taskQueue.add(task);
        if (currentTask == null) {
            processNextTask();
        }
    }

    public Bitmap getCachedBitmap(int templateId) {
        SoftReference<Bitmap> bitmapRef = bitmapCache.get(templateId);
        if (bitmapRef != null) {
            return bitmapRef.get();
        }
        return null;
    }

    public void createLoader() {
        loader = new Previewer(new Previewer.PreviewHost() {
        });
        loaderReady = true;
    }

    /**
     * Cancels queued work first so no queued task adds a bitmap while the map is being emptied.
     */
    public void clearAll() {
        cancelPending();
        for (SoftReference<Bitmap> bitmapRef : bitmapCache.values()) {
            if (bitmapRef != null) {
                BitmapUtils.recycle(bitmapRef.get());
            }
        }
        pendingIds.clear();
        bitmapCache.clear();
    }

    /**
     * loaderReady is reset so the next ensureLoader or setProvider builds a new loader.
     */
    public void release() {
        clearAll();
        loaderReady = false;
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * Only queued ids are freed here; a task already running frees its own id when its stale
     * result arrives.
     */
    public void cancelPending() {
        invalidateGeneration();
        for (ThumbnailTask<Integer> task : taskQueue) {
            pendingIds.remove(task.taskId);
        }
        taskQueue.clear();
        currentTask = null;
    }

    /**
     * Also bumps the generation, so an in-flight result is dropped even when its id is still in
     * the list.
     */
    public void trimCache(List<Integer> validTemplateIds) {
        invalidateGeneration();
        for (Iterator<Integer> ite = bitmapCache.keySet().iterator(); ite.hasNext(); ) {
            int templateId = ite.next();
            if (!validTemplateIds.contains(templateId)) {
                Bitmap bitmap = getCachedBitmap(templateId);
                ite.remove();
                BitmapUtils.recycle(bitmap);
                pendingIds.remove(templateId);
            }
        }
    }

    /**
     * ensureLoader runs first so loader is non-null when the provider is handed to it.
     */
    public void setProvider(TemplateHelper provider) {
        ensureLoader();
        this.provider = provider;
        loader.setSourceHelper(provider);
    }
}
