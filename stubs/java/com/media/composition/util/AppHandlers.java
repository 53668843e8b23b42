// Stand-in for the GL render engine: shared handlers of the app's threads.
package com.media.composition.util;

import android.os.Handler;
import android.os.Looper;

public final class AppHandlers {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppHandlers() {
    }
}
