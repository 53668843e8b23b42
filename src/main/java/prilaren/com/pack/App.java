/*
 * Sets up process-wide state in onCreate before any activity starts: the static context, the
 * channel flag, activity tracking, then the config load.
 */
package prilaren.com.pack;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.utils.ChannelUtils;

/**
 * The application: keeps the process-wide context and the store channel.
 */
public class App extends Application {

    @SuppressLint("StaticFieldLeak")
    public static Context context;
    /**
     * True on the Google Play build, where the configs are read from the cache and bundled assets.
     */
    public static boolean isGoogle;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the channel check and the config load that follow may already read
        // App.context.
        context = this;
        isGoogle = ChannelUtils.getChannel() == ChannelUtils.CHANNEL_GOOGLE;
        // Registered before any activity is created, so the tracker sees every one.
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        // The app config (rating, new-template version) and the price configs load at the start.
        ConfigManager.getInstance().loadAllConfigs();
    }
}
