/*
 * Holds typed references to the views of the dialog_take_survey layout: a survey row, a
 * take-survey container, two text views and the root. Binding is done only through bind, so
 * callers inflate the layout themselves and pass its root in. bind resolves the children in a
 * fixed order. If one is absent, it throws NullPointerException naming the first id it could not
 * find.
 */
package prilaren.com.pack.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.accordion.mockup.R;

/**
 * Represents a binding for dialog_take_survey.xml.
 */
public final class DialogTakeSurveyBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout surveyLayout;

    /**
     * Not looked up by id: bind stores the root here, so this field and getRoot return the same
     * RelativeLayout.
     */
    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final RelativeLayout takeSurveyLayout;

    @NonNull
    public final TextView cancelText;

    @NonNull
    public final TextView takeSurveyTipsText;


    private DialogTakeSurveyBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout surveyLayout, @NonNull RelativeLayout contentLayout,
            @NonNull RelativeLayout takeSurveyLayout, @NonNull TextView cancelText,
            @NonNull TextView takeSurveyTipsText) {
        this.rootView = rootView;
        this.surveyLayout = surveyLayout;
        this.contentLayout = contentLayout;
        this.takeSurveyLayout = takeSurveyLayout;
        this.cancelText = cancelText;
        this.takeSurveyTipsText = takeSurveyTipsText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogTakeSurveyBinding bind(@NonNull View rootView) {
        int id;
        // A break from this block skips construction. id still holds the lookup that came back
        // null, which the code after the block reports.
        missingId: {
            id = R.id.ll_survey;
            LinearLayout surveyLayout = rootView.findViewById(id);
            if (surveyLayout == null) {
                break missingId;
            }

            // A root that is not a RelativeLayout throws ClassCastException here. This happens
            // after ll_survey is found but before the remaining lookups run.
            RelativeLayout contentLayout = (RelativeLayout) rootView;

            id = R.id.rl_take_survey;
            RelativeLayout takeSurveyLayout = rootView.findViewById(id);
            if (takeSurveyLayout == null) {
                break missingId;
            }

            // findViewById searches only rootView and its descendants, so an identical id used in
            // another layout's tree does not interfere.
            id = R.id.tv_cancel;
            TextView cancelText = rootView.findViewById(id);
            if (cancelText == null) {
                break missingId;
            }

            id = R.id.tv_take_survey_tips;
            TextView takeSurveyTipsText = rootView.findViewById(id);
            if (takeSurveyTipsText == null) {
                break missingId;
            }

            return new DialogTakeSurveyBinding((RelativeLayout) rootView, surveyLayout,
                    contentLayout, takeSurveyLayout, cancelText, takeSurveyTipsText);
        }
        // getResourceName produces the readable package:type/entry name that is appended to the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
