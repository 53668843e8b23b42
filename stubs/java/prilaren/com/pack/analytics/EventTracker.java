// Stand-in for the analytics service: logs each event and sends nothing.
package prilaren.com.pack.analytics;

import android.util.Log;

public class EventTracker {
    private static final String TAG = "EventTracker";

    public static void track(String event) {
        Log.i(TAG, event);
    }

    public static void track(String category, String event) {
        Log.i(TAG, category + ": " + event);
    }
}
