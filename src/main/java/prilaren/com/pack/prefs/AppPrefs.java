/*
 * Wraps one private SharedPreferences file behind a lazily made singleton. Every getter and setter
 * reopens the file through App.context, and writes go through apply, which updates the in-memory
 * values at once and saves to disk in the background. The eraser settings are the exception: they
 * live only on this object, not in the file.
 */
package prilaren.com.pack.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import prilaren.com.pack.App;

/**
 * The app's saved settings and counters.
 */
public class AppPrefs {
    /**
     * Renaming the file or any key below leaves the values users already saved behind, unread.
     */
    private static final String NAME = "app_prefs";
    private static final String KEY_RATING = "rating";
    private static final String KEY_PRICE_GROUP = "price_group";
    private static final String KEY_CUSTOM_TEMPLATE_COUNT = "custom_template_count";
    private static final String KEY_RATED = "rated";
    private static final String KEY_NORMAL_RATE_SHOWN = "normal_rate_shown";
    private static final String KEY_REWARD_RATE_SHOWN = "reward_rate_shown";
    private static final String KEY_REWARD_RATE_COUNT = "reward_rate_count";
    private static final String KEY_REWARD_RATE_INTERVAL = "reward_rate_interval";

    /**
     * Made on the first getInstance; the method is synchronized so two threads can't each create
     * one.
     */
    private static AppPrefs instance;

    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    /**
     * Looked up on each call; Android keeps one SharedPreferences object per name, so all calls
     * share the same one.
     */
    private SharedPreferences prefs() {
        return App.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void setRating(int rating) {
        prefs().edit().putInt(KEY_RATING, rating).apply();
    }

    /**
     * A number from 0 to 99, drawn once per install, that picks the price list the user sees.
     */
    public int getPriceGroup() {
        // -1 can never be drawn, so it marks an install that has no group yet.
        int group = prefs().getInt(KEY_PRICE_GROUP, -1);
        if (group < 0) {
            // nextInt(100) gives 0 to 99, and saving it keeps the group on later calls and
            // launches: a first draw of 37 returns 37 from then on.
            group = new Random().nextInt(100);
            prefs().edit().putInt(KEY_PRICE_GROUP, group).apply();
        }
        return group;
    }

    public void onCustomTemplateAdded() {
        // Adds one to the stored count, starting from 0 when none is saved, so 3 becomes 4.
        prefs().edit().putInt(KEY_CUSTOM_TEMPLATE_COUNT, prefs().getInt(KEY_CUSTOM_TEMPLATE_COUNT, 0) + 1).apply();
    }

    /**
     * The user went to the store from a rating prompt.
     */
    public void setRated() {
        // Only ever set to true; no method here clears it.
        prefs().edit().putBoolean(KEY_RATED, true).apply();
    }

    public void setNormalRateShown(boolean shown) {
        prefs().edit().putBoolean(KEY_NORMAL_RATE_SHOWN, shown).apply();
    }

    public void setRewardRateShown(boolean shown) {
        prefs().edit().putBoolean(KEY_REWARD_RATE_SHOWN, shown).apply();
    }

    /**
     * How many times the rewarded rating prompt was closed without rating.
     */
    public int getRewardRateCount() {
        // 0 until increaseRewardRateCount first runs.
        return prefs().getInt(KEY_REWARD_RATE_COUNT, 0);
    }

    public void increaseRewardRateCount() {
        // Reads, then writes the next value: a count of 2 is saved as 3.
        prefs().edit().putInt(KEY_REWARD_RATE_COUNT, getRewardRateCount() + 1).apply();
    }

    public int getRewardRateInterval() {
        // 0 when never set.
        return prefs().getInt(KEY_REWARD_RATE_INTERVAL, 0);
    }

    public void setRewardRateInterval(int interval) {
        prefs().edit().putInt(KEY_REWARD_RATE_INTERVAL, interval).apply();
    }

    private static final String KEY_SETTINGS_HINT_COUNT = "eraser_settings_hint_count";

    /**
     * The eraser brush settings (size, opacity, hardness, offset) last chosen in the settings
     * popup; new eraser params start from them.
     */
    public final prilaren.com.pack.bean.EraserParams eraserParams = new prilaren.com.pack.bean.EraserParams();

    /**
     * How many times the eraser settings opened on their own.
     */
    public int getSettingsHintCount() {
        // Defaults to 0; setSettingsHintCount stores any value given, with no range check.
        return prefs().getInt(KEY_SETTINGS_HINT_COUNT, 0);
    }

    public void setSettingsHintCount(int count) {
        prefs().edit().putInt(KEY_SETTINGS_HINT_COUNT, count).apply();
    }
}
