/*
 * Stores each template's unlock window in private preferences as two longs keyed by the template
 * id; unlock overwrites any earlier window for that id.
 */
package prilaren.com.pack.helper;

import android.content.Context;
import android.content.SharedPreferences;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.RangeLongBean;

/**
 * Records the timed unlocks of exclusive templates: an unlock opens a window of
 * UNLOCK_DURATION_MS from now, a lock removes it.
 */
public class UnlockChecker {
    /**
     * 24 hours: 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    public static final long UNLOCK_DURATION_MS = 24 * 60 * 60 * 1000L;
    private static final String NAME = "template_unlock";
    private static final UnlockChecker instance = new UnlockChecker();

    public static UnlockChecker getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return App.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public RangeLongBean unlock(long id) {
        long now = System.currentTimeMillis();
        RangeLongBean range = new RangeLongBean(now, now + UNLOCK_DURATION_MS);
        // For example, id 7 writes the keys 7_start and 7_end; apply writes to disk in the
        // background.
        prefs().edit().putLong(id + "_start", range.start).putLong(id + "_end", range.end).apply();
        return range;
    }

    public void lock(long id) {
        prefs().edit().remove(id + "_start").remove(id + "_end").apply();
    }
}
