/*
 * Shows a short toast from any thread by handing the call to the main thread through ThreadUtils,
 * always using the application context App.context.
 */
package prilaren.com.pack.utils;

import android.widget.Toast;

import prilaren.com.pack.App;

public class ToastUtils {

    public static void show(String text) {
        ThreadUtils.runOnUiThread(() -> Toast.makeText(App.context, text, Toast.LENGTH_SHORT).show());
    }

    public static void show(int resId) {
        // The resource string is looked up on the caller's thread; only the toast itself is moved
        // to the main thread.
        show(App.context.getString(resId));
    }
}
