/*
 * A two-button question dialog. Its views are looked up in the constructor, so setMessage,
 * setConfirmText and setCancelText can be chained before show. onCreate then sizes the window, and
 * each button click is forwarded to the listener set by setListener, if there is one.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.accordion.mockup.R;

import prilaren.com.pack.utils.DensityUtils;

/**
 * A question with a confirm and a cancel button. The buttons only call the listener, so the
 * listener closes the dialog.
 */
public class AskDialog extends BaseDialog {

    private final TextView messageText;
    private final TextView confirmButton;
    private final TextView cancelButton;
    /**
     * May stay null. Clicks then do nothing, and the dialog stays open because neither handler
     * dismisses it.
     */
    private AskDialogListener listener;

    public AskDialog(Context context) {
        super(context, R.style.CommonMaskDialog);
        // Set up here, so the texts can be set before the first show().
        setContentView(R.layout.dialog_ask);
        messageText = findViewById(R.id.tvMessage);
        confirmButton = findViewById(R.id.btnConfirm);
        cancelButton = findViewById(R.id.btnCancel);
        // The clicks go to the private handlers, which read the listener field at click time, so a
        // listener set later still takes effect.
        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // WRAP_CONTENT lets the height follow the content, so a long message makes the box
            // taller.
            WindowManager.LayoutParams params = window.getAttributes();
            // Screen width minus 60dp, as the app's other boxes.
            params.width = DensityUtils.getScreenWidth() - DensityUtils.dp(60);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void onCancelClick(View view) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Returns this for chaining, e.g. new AskDialog(ctx).setMessage(m).setConfirmText(c).
     */
    public AskDialog setMessage(String message) {
        messageText.setText(message);
        return this;
    }

    public AskDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public AskDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public void setListener(AskDialogListener listener) {
        this.listener = listener;
    }

    public interface AskDialogListener {
        void onConfirm();

        void onCancel();
    }
}
