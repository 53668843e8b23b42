/*
 * A message box that takes no input. showText sets the text, cancels any pending hide, shows the
 * dialog and schedules a hide on the main looper.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.accordion.mockup.R;

/**
 * A toast that one instance shows again and again: each message replaces the one showing and
 * starts the time until it hides anew. Touches pass through to the screen below.
 */
public class RepeatToastDialog extends BaseDialog {

    private static final long SHOW_TIME_MS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is kept so that removeCallbacks can find and cancel the hide posted
     * earlier.
     */
    private final Runnable hideTask = this::dismiss;
    private final TextView messageText;

    public RepeatToastDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_repeat_toast);
        messageText = findViewById(R.id.tvMessage);

        Window window = getWindow();
        if (window != null) {
            // With no focus, keys stay with the screen below. Clearing the dim leaves the screen
            // behind at full brightness.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.CENTER);
        }
    }

    public void showText(String text) {
        messageText.setText(text);
        // For example, texts sent at 0 ms and at 1000 ms keep the toast up until 2500 ms, not
        // 1500.
        handler.removeCallbacks(hideTask);
        show();
        handler.postDelayed(hideTask, SHOW_TIME_MS);
    }
}
