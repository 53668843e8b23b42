/*
 * Non-cancelable tip dialog with an optional title and message and a single close button. Callers
 * chain setTitle, setMessage and setOnConfirmListener before the first show, because onCreate
 * reads them only once, in setupView, and later changes are not shown. The close button runs the
 * listener, then dismisses.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.accordion.mockup.R;

import prilaren.com.pack.databinding.DialogTipsInfoBinding;
import prilaren.com.pack.utils.DensityUtils;

public class TipsInfoDialog extends BaseDialog {

    private DialogTipsInfoBinding binding;
    private String title;
    private String message;
    private View.OnClickListener confirmListener;

    public TipsInfoDialog(Context context) {
        super(context, R.style.CommonMaskDialog);
    }

    private void setupView() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (getWindow() != null) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is the screen width less dp(60), and its height wraps the content.
            params.width = DensityUtils.getScreenWidth() - DensityUtils.dp(60);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        // Posted because the scroll view has no measured width until layout has run.
        binding.contentScroll.post(this::adjustImageHeight);

        // A null or empty title hides the title view entirely.
        if (TextUtils.isEmpty(title)) {
            binding.titleText.setVisibility(View.GONE);
        } else {
            binding.titleText.setVisibility(View.VISIBLE);
            binding.titleText.setText(title);
        }

        // The message follows the same rule.
        if (TextUtils.isEmpty(message)) {
            binding.contentText.setVisibility(View.GONE);
        } else {
            binding.contentText.setVisibility(View.VISIBLE);
            binding.contentText.setText(message);
        }

        binding.closeButton.setOnClickListener(this::onConfirmClick);
    }

    private void adjustImageHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.contentScroll.getLayoutParams();
        // Height is 1.2 times the measured width, e.g. 500 px wide gives 600 px.
        params.height = (int) (binding.contentScroll.getWidth() * 1.2f);
        binding.contentScroll.requestLayout();
    }

    private void onConfirmClick(View view) {
        // The listener runs before dismiss, and the dialog closes even when no listener is set.
        if (confirmListener != null) {
            confirmListener.onClick(view);
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogTipsInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupView();
    }

    public TipsInfoDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public TipsInfoDialog setOnConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public TipsInfoDialog setTitle(String title) {
        this.title = title;
        return this;
    }
}
