/*
 * Reads the device's total memory by having ActivityManager fill a fresh MemoryInfo and returning
 * its totalMem field; each call queries the system again.
 */
package prilaren.com.pack.utils;

import android.app.ActivityManager;
import android.content.Context;

import prilaren.com.pack.App;

public class MemoryUtils {

    /**
     * The device's total RAM in bytes.
     */
    public static long getTotalMemory() {
        ActivityManager manager = (ActivityManager) App.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem;
    }
}
