/*
 * Confirmation dialog shown after a rating reward; its OK button only dismisses it through the
 * guarded BaseDialog dismiss.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.accordion.mockup.R;

public class RatingSuccessDialog extends BaseDialog {

    public RatingSuccessDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    public void onOkClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating_success);

        // The button is looked up after setContentView, because the layout's views exist only from
        // then on.
        TextView okBtn = findViewById(R.id.btnOk);
        okBtn.setOnClickListener(this::onOkClick);
    }
}
