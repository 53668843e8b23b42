/*
 * Holds static state for a hidden debug menu. Once the menu is enabled, bindClickTrigger attaches
 * a listener to an anchor view, and five clicks with no gap over 500 ms open a DebugMenuDialog.
 * The anchor and the dialog are held through weak references, and a previous dialog is dismissed
 * before a new one is shown.
 */
package app.debug.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.lang.ref.WeakReference;

import app.core.hooks.DebugHooks;
import app.core.config.flags.DebugFlags;

public class DebugMenuManager {
    private static boolean enabled;
    private static WeakReference<View> anchorView;

    /* 展示debug菜单 */
    private static WeakReference<Dialog> dialogRef;

    /**
     * The dialog is dismissed and the reference cleared only while it is still showing; in every
     * other case only the reference is dropped.
     */
    private static void dismissDialog() {
        if (dialogRef == null) return;

        if (dialogRef.get() != null && dialogRef.get().isShowing()) {
            dialogRef.get().dismiss();
            dialogRef.clear();
        }
        dialogRef = null;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /* 连续点击计数 */
    private static long lastClickTime = 0;
    private static int clickCount = 0;

    /* 连续点击检测 */
    private static void onAnchorClick(Context context) {
        if (!enabled) return;

        /* ! 间隔时间超过500毫秒重新计数 */
        long currentTime = System.currentTimeMillis();
        // Example: clicks at 0, 300, 600, 900 and 1200 ms are each within 500 ms of the previous
        // one, so the fifth click opens the menu. A 600 ms pause resets the count to zero before
        // the increment, so that click counts as the first.
        if (currentTime - lastClickTime > 500) {
            clickCount = 0;
        }
        lastClickTime = currentTime;

        /* ! 不够5次点击 */
        clickCount++;
        if (clickCount < 5) return;

        clickCount = 0;
        // 展示对话框
        showDialog(context);
    }

    /**
     * Also switches the debug flags and hooks. Disabling does not remove listeners already set by
     * bindClickTrigger, but onAnchorClick then returns at once.
     */
    public static void setEnabled(boolean state) {
        enabled = state;
        DebugFlags.apply(state);
        DebugHooks.toggle(state);
    }

    private static void showDialog(Context context) {
        // Returns without showing anything for a null context, or for a context that is not a
        // ContextThemeWrapper, such as an application context.
        if (context == null) return;

        // 不是上下文主题包裹的context直接结束
        if (!(context instanceof ContextThemeWrapper)) return;

        // Any earlier dialog is closed first, so dialogRef tracks at most one menu.
        dismissDialog();
        Dialog dialog = new DebugMenuDialog(context);
        dialogRef = new WeakReference<>(dialog);
        try {
            dialogRef.get().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bindClickTrigger(View anchor) {
        if (!enabled || anchor == null) return;

        anchorView = new WeakReference<>(anchor);
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anchorView == null || anchorView.get() == null) return;
                onAnchorClick(anchorView.get()
                        .getContext());
            }
        });
    }
}
