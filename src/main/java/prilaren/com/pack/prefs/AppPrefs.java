package prilaren.com.pack.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import prilaren.com.pack.App;

/**
 * The app's saved settings and counters.
 */
public class AppPrefs {
    private static final String NAME = "app_prefs";
    private static final String KEY_RATING = "rating";
    private static final String KEY_PRICE_GROUP = "price_group";
    private static final String KEY_CUSTOM_TEMPLATE_COUNT = "custom_template_count";

    private static AppPrefs instance;

    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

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
        int group = prefs().getInt(KEY_PRICE_GROUP, -1);
        if (group < 0) {
            group = new Random().nextInt(100);
            prefs().edit().putInt(KEY_PRICE_GROUP, group).apply();
        }
        return group;
    }

    public void onCustomTemplateAdded() {
        prefs().edit().putInt(KEY_CUSTOM_TEMPLATE_COUNT, prefs().getInt(KEY_CUSTOM_TEMPLATE_COUNT, 0) + 1).apply();
    }
}
