/*
 * Checks that tapping the survey row calls the listener exactly once and leaves the dialog open,
 * and that tapping cancel dismisses it. Fingers.tap makes each tap fail unless the target is
 * visible and laid out.
 */
package prilaren.com.pack.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.accordion.mockup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TakeSurveyDialogTest {

    @Test
    public void surveyButtonCallsBackAndCancelCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records each callback, so the assertion checks both that the listener ran and that it
        // ran only once.
        List<String> calls = new ArrayList<>();
        // setOnSurveyListener returns the dialog itself, which is what allows it to be chained
        // onto the constructor.
        TakeSurveyDialog dialog = new TakeSurveyDialog(activity).setOnSurveyListener(() -> calls.add("survey"));
        dialog.show();
        Fingers.tap(dialog.findViewById(R.id.rl_take_survey));
        assertEquals(Arrays.asList("survey"), calls);
        assertTrue(dialog.isShowing());
        Fingers.tap(dialog.findViewById(R.id.tv_cancel));
        assertFalse(dialog.isShowing());
    }
}
