/*
 * Tracks activities through the lifecycle callbacks. Each created activity is appended as a weak
 * reference and removed again when it is destroyed, and getTopActivity walks the list from its
 * end. Weak references keep the list from holding an activity in memory, so an entry may turn null
 * before its destroy callback.
 */
package prilaren.com.pack.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in the order they were created, so code without a screen of
 * its own (a delayed reward) can show a dialog on the one on top. App registers it at start.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker instance = new ActivityTracker();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * The most recently created activity that is not destroyed yet, or null.
     */
    @Nullable
    public Activity getTopActivity() {
        // Cleared references are skipped, so the result is the newest activity still in memory.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // A recreated activity is a new object, so it goes to the end and becomes the top.
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Walks backwards so that removing an item does not shift the ones still to be checked;
        // cleared references are dropped in the same pass.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity item = activities.get(i).get();
            if (item == null || item == activity) {
                activities.remove(i);
            }
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
