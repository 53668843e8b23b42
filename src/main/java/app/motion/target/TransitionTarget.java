/*
 * Stores a source object and a target width and height at construction. applyProgress only tests
 * the delegate field and does nothing while it is null.
 */
package app.motion.target;

import app.motion.target.impl.DefaultTransitionTarget;

import j.b.n.b_2;

public class TransitionTarget extends b_2 {
    private DefaultTransitionTarget delegate;
    private j.b.q.b_2 source;
    private int width;
    private int height;

    public TransitionTarget(j.b.q.b_2 source, int width, int height) {
        this.source = source;
        this.width = width;
        this.height = height;
    }

    public void applyProgress(float progress) {
        // delegate 从未赋值，此分支不会执行
        if (delegate != null)
            throw null;
    }
}
