/*
 * A one-button message dialog. The binding is inflated at construction so setMessage can be
 * chained before show. onCreate installs the root and wires the button to dismiss.
 */
package prilaren.com.pack.dialog.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.accordion.mockup.R;

import prilaren.com.pack.databinding.DialogShareProjectMessageBinding;
import prilaren.com.pack.dialog.BaseDialog;

/**
 * A message with one "Got it" button that closes it.
 */
public class MessageDialog extends BaseDialog {

    /**
     * Final and created before onCreate, so setMessage never sees a null binding.
     */
    private final DialogShareProjectMessageBinding binding;

    public MessageDialog(Context context) {
        super(context, R.style.CommonMaskDialog);
        // Inflated here so the message can be set before show().
        binding = DialogShareProjectMessageBinding.inflate(getLayoutInflater());
    }

    private void onGetClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(binding.getRoot());
        binding.getCard.setOnClickListener(this::onGetClick);
    }

    /**
     * Returns this for chaining, e.g. new MessageDialog(ctx).setMessage(text).show().
     */
    public MessageDialog setMessage(String message) {
        binding.messageText.setText(message);
        return this;
    }
}
