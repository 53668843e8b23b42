/*
 * Survey invitation dialog: onCreate sets the layout, binds it from its root view, wires the
 * survey area to a caller-supplied Runnable and wires the cancel text to dismiss.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.accordion.mockup.R;

import prilaren.com.pack.databinding.DialogTakeSurveyBinding;

public class TakeSurveyDialog extends BaseDialog {

    /**
     * Optional; with a null listener the survey click does nothing, and the click never dismisses
     * the dialog itself.
     */
    private Runnable surveyListener;

    private DialogTakeSurveyBinding binding;

    public TakeSurveyDialog(Context context) {
        super(context, R.style.Dialog);
    }

    private void bindViews() {
        binding.takeSurveyTipsText.setText(Html.fromHtml(getContext().getString(R.string.rewardable_survey_tips)));

        binding.takeSurveyLayout.setOnClickListener(this::onSurveyClick);
        binding.cancelText.setOnClickListener(this::onCloseClick);
    }

    private void onSurveyClick(View view) {
        if (surveyListener != null) {
            surveyListener.run();
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_take_survey);
        binding = DialogTakeSurveyBinding.bind(findViewById(R.id.rl_root));

        bindViews();
    }

    /**
     * Returns this for chaining; the listener can be set any time before the click, because it is
     * read on each click.
     */
    public TakeSurveyDialog setOnSurveyListener(Runnable listener) {
        surveyListener = listener;
        return this;
    }

    @Override
    public void show() {
        super.show();
    }
}
