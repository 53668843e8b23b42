// Stand-in for the GL render engine: an EGL display and context that hands out surface handles and tracks the current one; no EGL calls.
package com.media.composition.gl;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds the surfaces created on this context. A released surface can no longer be made current,
 * as with EGL, where that fails with EGL_BAD_SURFACE.
 */
public class EglCore {

    private static final AtomicLong nextHandle = new AtomicLong(1);

    private final Set<EGLSurface> surfaces = new HashSet<>();
    private EGLSurface current;

    /**
     * @param sharedContext context to share textures with, or null
     * @param flags         EGL config flags
     */
    public EglCore(EGLContext sharedContext, int flags) {
    }

    /**
     * A context of its own, shared with none.
     */
    public static EglCore create() {
        return new EglCore(null, 0);
    }

    public synchronized EGLSurface createWindowSurface(Surface surface) {
        return newSurface();
    }

    public synchronized EGLSurface createOffscreenSurface(int width, int height) {
        return newSurface();
    }

    public synchronized void makeCurrent(EGLSurface surface) {
        if (!surfaces.contains(surface)) {
            throw new IllegalStateException("eglMakeCurrent failed: no such surface");
        }
        current = surface;
    }

    public synchronized void makeNothingCurrent() {
        current = null;
    }

    public synchronized void releaseSurface(EGLSurface surface) {
        surfaces.remove(surface);
        if (current == surface) {
            current = null;
        }
    }

    public synchronized void release() {
        surfaces.clear();
        current = null;
    }

    /**
     * EGLSurface has only a private constructor; the handle is made the way EGL14 makes it, from a
     * native handle value, here a running number.
     */
    private EGLSurface newSurface() {
        try {
            Constructor<EGLSurface> constructor = EGLSurface.class.getDeclaredConstructor(long.class);
            constructor.setAccessible(true);
            EGLSurface surface = constructor.newInstance(nextHandle.getAndIncrement());
            surfaces.add(surface);
            return surface;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("eglCreateSurface failed", e);
        }
    }
}
