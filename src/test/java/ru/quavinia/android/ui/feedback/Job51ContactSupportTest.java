/*
 * Runs one signed-in support ticket through its whole life. From tab 4 the help button starts
 * FeedbackCategoriesActivity; its four categories are checked and the third is opened. An empty
 * send is refused, then a real message is sent and its result is fed back to the categories
 * screen, which then lists the ticket. Deleting the ticket through a confirm dialog is checked
 * against the server with Request(602), and the same four categories must be shown again.
 */
package ru.quavinia.android.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.settings.SignedInTestCase;

public class Job51ContactSupportTest extends SignedInTestCase {

    @Test
    public void aTicketIsSentListedAndClosed() throws ReflectiveOperationException {
        signIn("anna", "password");
        Activity main = launch(NavigationActivity.class, NavigationActivity.createTabIntent(RuntimeEnvironment.getApplication(), 4));
        main.findViewById(R.id.help).performClick();
        FeedbackCategoriesActivity support = (FeedbackCategoriesActivity) followStarted();
        RecyclerView categories = support.findViewById(R.id.feedback_groups);
        // Exactly four rows in this order; the same list is expected after the ticket is deleted.
        await(() -> categories.getChildCount() == 4);
        assertEquals(Arrays.asList("Other question", "Confirm that the photos are yours", "I cannot log in", "A payment did not arrive"),
                visibleTexts(categories));

        // Child 2 is the third row, 'I cannot log in', which later shows as the ticket's category.
        categories.getChildAt(2).performClick();
        Activity send = followStarted();
        // An empty message is refused with a toast, and the screen stays open.
        send.findViewById(R.id.submit).performClick();
        assertEquals("Enter the message text", lastToast());
        userPause(); // the button takes clicks again once its debounce has passed
        ((EditText) send.findViewById(R.id.message)).setText("I forgot my password");
        send.findViewById(R.id.submit).performClick();
        await(send::isFinishing);
        assertEquals("Your message has been sent", lastToast());

        // The send activity's own intent is passed as the request intent with RESULT_OK, as if the
        // form had returned to the categories screen; the tickets view is then expected to show.
        shadowOf(support).receiveResult(send.getIntent(), Activity.RESULT_OK, null);
        View tickets = support.findViewById(R.id.user_feedbacks);
        await(tickets::isShown);
        // The ticket row reads, in order: its status, category, message text and queue state.
        assertEquals(Arrays.asList("Active", "I cannot log in", "I forgot my password", "In queue"), visibleTexts(tickets));

        tickets.findViewById(R.id.delete_feedback).performClick();
        // The confirmation is a DialogFragment found under the tag "FeedbackGroupsFragment", and
        // its ok button confirms the deletion.
        await(() -> support.getSupportFragmentManager().findFragmentByTag("FeedbackGroupsFragment") != null);
        View dialog = ((DialogFragment) support.getSupportFragmentManager().findFragmentByTag("FeedbackGroupsFragment")).getView();
        dialog.findViewById(R.id.ok).performClick();
        // The server is queried directly until its myfeedback list is empty, so the deletion is
        // proved on the server and not only in the view.
        await(() -> send(new Request(602)).getParcelableArrayList("myfeedback").isEmpty());
        awaitRequests(); // the categories are loaded again
        await(categories::isShown);
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Other question", "Confirm that the photos are yours", "I cannot log in", "A payment did not arrive"),
                visibleTexts(categories));
    }
}
