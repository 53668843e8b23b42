/*
 * Thin front for a VideoDecoder chosen once in the constructor. Every other method forwards its
 * call unchanged, and release also logs and asks for a garbage collection after the decoder is
 * released.
 */
package player;

import android.util.Log;
import android.view.Surface;

import com.prilaren.vavcomposition.video.softdecoder.SDecoder;
import com.media.composition.decoder.VideoDecoder;
import com.media.composition.decoder.hardware.NativeVideoDecoder;
import player.listener.ProgressListener;

public class VPlayer {
    /**
     * Set only in the constructor; the player keeps no playback state of its own.
     */
    private VideoDecoder decoder;

    /**
     * @param decoderType 1 selects {@link NativeVideoDecoder}, any other value {@link SDecoder}
     */
    public VPlayer(int decoderType) {
        if (decoderType == 1)
            this.decoder = new NativeVideoDecoder();
        else
            this.decoder = new SDecoder();
    }

    public long getCurrentTime() {
        return decoder.getCurrentTime();
    }

    public void start() {
        decoder.start();
    }

    public boolean isReady() {
        return decoder.isReady();
    }

    public void release() {
        Log.e("VPlayer release", "release");
        decoder.release();

        // System.gc is only a hint; the runtime may not collect at once.
        System.gc();
    }


    public void seekTo(long time, boolean isFrame) {
        decoder.seekTo(time, isFrame);
    }

    public void setDataSource(String path) {
        decoder.setDataSource(path);
    }

    public void setProgressListener(ProgressListener listener) {
        decoder.setProgressListener(listener);
    }

    public void setSurface(Surface surface) {
        decoder.setSurface(surface);
    }
}
