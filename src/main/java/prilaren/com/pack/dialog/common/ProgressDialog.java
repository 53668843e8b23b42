/*
 * A download progress dialog. The binding is inflated in the constructor with the preview hidden,
 * then set as the content in onCreate. setProgress and setPreviewImage write to the binding
 * directly, and the cancel button hands the dialog to the cancel callback.
 */
package prilaren.com.pack.dialog.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.accordion.mockup.R;
import com.bumptech.glide.Glide;

import prilaren.com.pack.databinding.DialogDownloadShareProjectBinding;
import prilaren.com.pack.dialog.BaseDialog;

/**
 * Download progress of a shared project, with its preview once known. Back and outside taps are
 * ignored; the cancel button only calls the cancel callback, which decides whether to close.
 */
public class ProgressDialog extends BaseDialog {

    private final DialogDownloadShareProjectBinding binding;
    /**
     * May be null. The cancel button then does nothing, and because the dialog is not cancelable
     * it can only be closed from code.
     */
    private DialogCallback cancelCallback;

    public ProgressDialog(Context context) {
        super(context, R.style.CommonMaskDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Inflated here so progress and preview can be set whether or not the dialog showed.
        binding = DialogDownloadShareProjectBinding.inflate(getLayoutInflater());
        binding.previewLayout.setVisibility(View.GONE);
    }

    private void onCancelClick(View view) {
        if (cancelCallback != null) {
            // The dialog is passed in so the callback can dismiss it or leave it open.
            cancelCallback.apply(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(binding.getRoot());
        binding.cancelCard.setOnClickListener(this::onCancelClick);
    }

    public ProgressDialog setCancelCallback(DialogCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
        return this;
    }

    /**
     * Progress from 0 to 1; for example 0.42 fills 42 of the bar's 100 steps.
     */
    public void setProgress(float progress) {
        // The cast truncates, so 0.999 gives 99, and only exactly 1 reaches 100.
        binding.downloadProgressBar.setProgress((int) (progress * 100));
    }

    public void setPreviewImage(String url) {
        // Glide loads asynchronously, so the preview area can appear before its image arrives.
        binding.previewLayout.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(url).into(binding.previewImage);
    }
}
