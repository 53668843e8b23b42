// Stand-in for the GL render engine: the GL thread, a real thread that runs posted tasks in order with its EGL context current.
package com.media.composition.gl;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.CountDownLatch;

/**
 * Tasks run one at a time in the order they were posted. A task may carry a tag so that queued
 * ones can be removed together. quit() refuses new tasks but still runs those already queued,
 * then frees the EGL context and ends the thread.
 */
public class GlThread {

    private static final class Task {
        final Runnable runnable;
        final int tag;

        Task(Runnable runnable, int tag) {
            this.runnable = runnable;
            this.tag = tag;
        }
    }

    private final ArrayDeque<Task> queue = new ArrayDeque<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private boolean quitting;
    private EglCore eglCore;
    private EGLSurface defaultSurface;

    /**
     * Starts the thread and returns once its EGL context and 1x1 default surface exist.
     */
    public GlThread(String name, EGLContext sharedContext, int flags) {
        Thread thread = new Thread(() -> loop(sharedContext, flags), name);
        thread.start();
        boolean interrupted = false;
        while (true) {
            try {
                started.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public EglCore getEglCore() {
        return eglCore;
    }

    public EGLSurface getDefaultSurface() {
        return defaultSurface;
    }

    /**
     * Untagged tasks carry tag 0. Returns false once quit() has been called.
     */
    public boolean post(Runnable runnable) {
        return post(runnable, 0);
    }

    public boolean post(Runnable runnable, int tag) {
        synchronized (queue) {
            if (quitting) {
                return false;
            }
            queue.add(new Task(runnable, tag));
            queue.notifyAll();
            return true;
        }
    }

    /**
     * Removes the queued tasks with this tag; a task already running is not affected.
     */
    public void removeMessages(int tag) {
        synchronized (queue) {
            queue.removeIf(task -> task.tag == tag);
        }
    }

    public void quit() {
        synchronized (queue) {
            quitting = true;
            queue.notifyAll();
        }
    }

    private void loop(EGLContext sharedContext, int flags) {
        eglCore = new EglCore(sharedContext, flags);
        defaultSurface = eglCore.createOffscreenSurface(1, 1);
        eglCore.makeCurrent(defaultSurface);
        started.countDown();
        while (true) {
            Task task;
            synchronized (queue) {
                while (queue.isEmpty() && !quitting) {
                    try {
                        queue.wait();
                    } catch (InterruptedException ignored) {
                        // Only quit() ends the loop.
                    }
                }
                task = queue.poll();
            }
            if (task == null) {
                break;
            }
            try {
                task.runnable.run();
            } catch (Throwable e) {
                // A failing task is logged and the thread goes on with the next one.
                Log.e("GlThread", "task failed", e);
            }
        }
        eglCore.release();
    }
}
