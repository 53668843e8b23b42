/*
 * Routes work either to Android's main thread, through one Handler bound to the main looper, or to
 * one shared background pool. runOnUiThread runs the runnable inline when the caller is already on
 * the main thread. post and postDelayed always queue it, so it runs only after the main-thread
 * work now in progress has returned.
 */
package prilaren.com.pack.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main thread and one background pool.
 */
public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts a new thread whenever no idle one is free and reuses idle threads, with
     * no upper limit on how many run at once.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /**
     * Always queues on the main thread, also when called there.
     */
    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        MAIN.postDelayed(runnable, delayMs);
    }

    public static void runBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
