/*
 * Runnable that carries an id of any type and hands that id to decode when run, so a pool or
 * handler can run it like any other task.
 */
package prilaren.com.pack.utils;

/**
 * A queued piece of thumbnail work: running it calls decode with the task's id.
 */
public abstract class ThumbnailTask<T> implements Runnable {
    public final T taskId;

    public ThumbnailTask(T taskId) {
        this.taskId = taskId;
    }

    public abstract void decode(T taskId);

    @Override
    public void run() {
        decode(taskId);
    }
}
