/*
 * Takes over the prepared callback: the base class gets this view's own onPrepared, which sets
 * both volumes to zero and then forwards to the listener the caller set. Every caller therefore
 * gets a player that is already silent.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * Guide video without sound: the player is muted as soon as it is prepared, and playing takes no
 * audio focus, so music of other apps keeps playing. Fills its layout params like ScaledVideoView.
 */
public class MutedVideoView extends ScaledVideoView {

    private MediaPlayer.OnPreparedListener preparedListener;

    public MutedVideoView(Context context) {
        this(context, null);
    }

    public MutedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AUDIOFOCUS_NONE makes playback start without asking for audio focus.
        setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        // This must go through super, because the override below only stores the caller's
        // listener; calling it here would never register the muting hook.
        super.setOnPreparedListener(this::onPrepared);
    }

    /**
     * The listener runs after the player has been muted.
     */
    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    private void onPrepared(MediaPlayer mp) {
        mp.setVolume(0f, 0f);
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    /**
     * Stops playback and frees the player; a later setVideoPath opens a new one.
     */
    public void release() {
        stopPlayback();
    }
}
