/*
 * Checks that confirmation links mailed by the test server, once opened as VIEW intents on
 * IndexActivity, show the right toast and lead to the right next state. A signed-in request comes
 * first, so that the server has a mail whose link mailedLink can find. A made-up code on the same
 * path must show the failure toast and leave the screen open.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.utils.network.CookieUtil;

public class Job08ConfirmLinksTest extends LoginTestCase {

    @Test
    public void anEmailLinkConfirmsAndShowsTheOwnProfileOverTheMenu() {
        signIn("anna", "password");
        send(new Request(610));
        // The request has to be sent before this line, because mailedLink only finds links the
        // server has already mailed and returns null when there are none.
        IndexActivity index = openLink(mailedLink("anna@mail.example", "/confirm/email/"));
        await(() -> nextStarted() != null);
        assertEquals(index.getString(R.string.new_email_message_success), toast());
        assertEquals(ProfileActivity.class, followStarted().getClass());
        // A default of -1 is used, so a missing "tab" extra fails the check instead of passing by
        // chance.
        assertEquals(4, followStarted().getIntent().getIntExtra("tab", -1));
    }

    @Test
    public void aConfirmedDeletionSignsOutAndAnUnknownCodeFails() {
        signIn("maria", "password");
        Request delete = new Request(252);
        delete.put("reason", "found");
        send(delete);
        IndexActivity index = openLink(mailedLink("maria@mail.example", "/confirm/delete/"));
        String deleted = index.getString(R.string.page_delete_message_success);
        // The deletion has finished only once its success toast is shown, so the stored
        // credentials are checked after that point and not before.
        await(() -> deleted.equals(toast()));
        assertFalse(CookieUtil.hasCredentials());

        // This code never came from a mail, so the server must reject it. The activity then stays
        // open rather than finishing.
        index = openLink("/confirm/email/maria/0000");
        String failed = index.getString(R.string.new_email_message_fail);
        await(() -> failed.equals(toast()));
        assertFalse(index.isFinishing());
    }
}
