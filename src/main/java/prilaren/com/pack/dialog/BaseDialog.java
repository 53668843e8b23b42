/*
 * Base dialog that guards show and dismiss against repeated calls and against a host Activity that
 * is finishing or destroyed, and logs any Throwable instead of letting it escape. Subclasses
 * override show and dismiss, call super first and then run their own steps, and reach the
 * constructor context through getHostContext.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.annotation.StyleRes;

import com.prilaren.utils.Logger;

public class BaseDialog extends Dialog {

    protected final String tag = getClass().getSimpleName();
    /**
     * Kept to check the Activity lifecycle before showing or dismissing; a context that is not an
     * Activity skips that check.
     */
    private Context hostContext;

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        this.hostContext = context;
    }

    @Override
    public void dismiss() {
        try {
            // Already hidden, so a second dismiss is a no-op.
            if (!this.isShowing()) {
                return;
            }
            if (hostContext instanceof Activity) {
                Activity activity = (Activity) hostContext;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }

            // Reached only when the dialog is showing and the host, if it is an Activity, is still
            // alive.
            super.dismiss();
        } catch (Throwable throwable) {
            Logger.error(tag, "dismiss: ", throwable);
        }
    }

    public Context getHostContext() {
        return hostContext;
    }

    @Override
    public void show() {
        try {
            if (this.isShowing()) {
                return;
            }
            if (hostContext instanceof Activity) {
                Activity activity = (Activity) hostContext;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }

            super.show();
        } catch (Throwable throwable) {
            Logger.error(tag, "show: ", throwable);
        }
    }

    public interface DialogCallback {
        void apply(BaseDialog dialog);
    }

}
