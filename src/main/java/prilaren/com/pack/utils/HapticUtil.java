/*
 * Plays a short tick on the device vibrator, using the predefined effect where the platform has it
 * and a fixed-length pulse otherwise.
 */
package prilaren.com.pack.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import prilaren.com.pack.App;

/**
 * Short vibrations for touch feedback.
 */
public class HapticUtil {

    /**
     * A light tick when a dragged item snaps into place.
     */
    public static void snapFeedback() {
        Vibrator vibrator = (Vibrator) App.context.getSystemService(Context.VIBRATOR_SERVICE);
        // With no vibrator service or no vibrator hardware, the method returns silently.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // Predefined effects exist from Android 10 (Q); older versions get a 10 ms one-shot
        // vibration instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
        } else {
            vibrator.vibrate(10);
        }
    }
}
