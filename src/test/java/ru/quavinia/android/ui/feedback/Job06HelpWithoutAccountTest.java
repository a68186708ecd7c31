/*
 * Walks the support path for a signed-out user. On IndexActivity's login tab, the password
 * question link starts FeedbackCategoriesUnauthActivity, where openSendForm taps the 'I cannot log
 * in' row and returns the send form it opens. A complete send finishes the form with RESULT_OK and
 * a toast; a missing e-mail only shows a prompt and the form stays open.
 */
package ru.quavinia.android.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.login.LoginTestCase;

public class Job06HelpWithoutAccountTest extends LoginTestCase {

    /** 'Forgot password?' on the login tab, then the category 'I cannot log in'. */
    private Activity openSendForm() {
        IndexActivity index = openIndex();
        View root = index.getWindow().getDecorView();
        click(root, R.id.login_tab);
        click(root, R.id.login_password_question);
        Activity help = followStarted();
        assertEquals(FeedbackCategoriesUnauthActivity.class, help.getClass());
        RecyclerView list = help.findViewById(R.id.feedback_groups);
        // Rows are found by their text, not by position, once the list shows the label; every
        // child whose texts contain it is clicked.
        await(() -> visibleTexts(list).contains("I cannot log in"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains("I cannot log in")) list.getChildAt(i).performClick();
        }
        return followStarted();
    }

    @Test
    public void aGuestSendsAMessageToSupport() {
        Activity send = openSendForm();
        View form = send.getWindow().getDecorView();
        type(form, R.id.email, "lost@mail.example");
        type(form, R.id.login, "Lost User");
        type(form, R.id.message, "I forgot my password");
        click(form, R.id.submit);
        await(send::isFinishing);
        // The result code is read after the activity finishes, since that is what its caller
        // receives.
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertEquals(send.getString(R.string.feedback_was_sent), toast());
    }

    @Test
    public void aMissingEmailIsAskedFor() {
        Activity send = openSendForm();
        View form = send.getWindow().getDecorView();
        type(form, R.id.message, "I forgot my password");
        click(form, R.id.submit);
        // The assertion follows the click directly with no wait, so the e-mail prompt has to
        // appear during the click itself.
        assertEquals(send.getString(R.string.input_email), toast());
        assertTrue(!send.isFinishing());
    }
}
