// Stand-in for the GL render engine's video decoder (a device: MediaCodec or native decoding): it
// decodes nothing, but keeps the source, the time it was sought to, and reports each seek as reached.
package com.media.composition.decoder;

import android.view.Surface;

import java.io.File;

import player.listener.ProgressListener;

public class VideoDecoder {

    private String path;
    private Surface surface;
    private ProgressListener listener;
    private long currentTime;

    public void setDataSource(String path) {
        this.path = path;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Ready once the source file exists and a surface is set.
     */
    public boolean isReady() {
        return path != null && new File(path).isFile() && surface != null;
    }

    public void start() {
    }

    /**
     * Moves to time (microseconds) and reports it to the progress listener as the frame's time.
     */
    public void seekTo(long time, boolean isFrame) {
        currentTime = time;
        if (listener != null) {
            listener.onProgress(time, time);
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void release() {
        surface = null;
        listener = null;
    }
}
