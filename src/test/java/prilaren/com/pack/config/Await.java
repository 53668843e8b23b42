/*
 * Helpers for tests of asynchronous managers. result hands a callback to a call and blocks on a
 * one-count latch until the first result arrives. until polls a condition every 20 ms. newInstance
 * clears a manager's static field by reflection. Each helper turns a timeout of ten seconds, an
 * interruption or a reflective failure into a failed test.
 */
package prilaren.com.pack.config;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import prilaren.com.pack.callback.ResultCallback;

/**
 * Test helper: runs an asynchronous call and waits for its first result.
 */
public final class Await {

    /**
     * If the call delivers synchronously, the latch is already open and await returns at once.
     */
    public static <T> T result(Consumer<ResultCallback<T>> call) {
        AtomicReference<T> value = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        call.accept(result -> {
            value.set(result);
            done.countDown();
        });
        try {
            assertTrue("no result", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // A null delivered by the callback is returned as-is, which lets tests check lookups that
        // find nothing.
        return value.get();
    }

    /**
     * Waits until the condition holds, for work the app finishes on its own threads.
     */
    static void until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Drops a manager's single instance, as a new process would.
     */
    static void newInstance(Class<?> manager) {
        try {
            // The manager must declare a static field named exactly instance; any reflective
            // failure becomes an AssertionError.
            java.lang.reflect.Field field = manager.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
