/*
 * Shows the debug menu as a dialog. onCreate sets the LayoutIds.debugDialog layout and only then
 * wires up its three buttons. Two of the buttons dismiss the dialog and then start an activity
 * from the dialog's context: event selection or crash browsing. The third button only dismisses
 * the dialog.
 */
package app.debug.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.core.res.LayoutIds;
import app.core.res.StyleIds;
import app.core.res.ViewIds;

import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;

public class DebugMenuDialog extends Dialog {
    public DebugMenuDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * The superclass always receives StyleIds.dialogTheme, whatever theme value is passed here;
     * the one-argument constructor passes 0.
     */
    public DebugMenuDialog(@NonNull Context context, int theme) {
        super(context, StyleIds.dialogTheme);
    }

    private void setupButtons() {
        findViewById(ViewIds.eventButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getContext() == null) return;

                        // The dialog is dismissed first; getContext() still returns the same
                        // context afterwards, so the activity can be started from it.
                        dismiss();
                        Intent intent = new Intent(getContext(), EventSelectActivity.class);
                        getContext().startActivity(intent);
                    }
                });

        findViewById(ViewIds.crashButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        Intent intent = new Intent(getContext(), CrashBrowseActivity.class);
                        getContext().startActivity(intent);
                    }
                });

        findViewById(ViewIds.closeButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setupButtons, because its findViewById lookups search this layout;
        // without it they return null and setOnClickListener throws.
        setContentView(LayoutIds.debugDialog);

        setupButtons();
    }
}
