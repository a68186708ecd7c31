/*
 * Tests of the account deletion screen opened from settings. openDeletion signs in, opens the
 * screen, waits for the search button's first caption and picks a mode in the type spinner: 0
 * deletes with a reason, 1 hides from search, 2 pauses for an interval. deletionMailed scans the
 * server's mail for the user for the confirmation letter. Deleting and pausing must send that
 * letter and close the screen; hiding from search must only save the setting and send no mail.
 */
package ru.quavinia.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;

import java.util.Map;

import ru.quavinia.android.R;
import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.ui.settings.SettingsActivity;
import ru.quavinia.android.ui.settings.SignedInTestCase;

public class Job49DeleteOrPauseAccountTest extends SignedInTestCase {

    private Activity openDeletion(int type) {
        signIn("anna", "password");
        launch(SettingsActivity.class, new Intent()).findViewById(R.id.settings_delete).performClick();
        Activity screen = followStarted();
        Button search = screen.findViewById(R.id.delete_from_search_button);
        // Waiting for this caption makes every test start from the visible-in-search state after
        // the screen has loaded.
        await(() -> "Hide me from search".equals(search.getText().toString()));
        select(screen.findViewById(R.id.delete_type_spinner), type);
        return screen;
    }

    private boolean deletionMailed() {
        for (Map<String, Object> mail : server().mails("anna")) {
            // Matches on the exact text, so any other mail to the user is ignored.
            if ("Confirm the deletion of your account".equals(mail.get("text"))) return true;
        }
        return false;
    }

    @Test
    public void deletingWithAReasonClosesTheScreenAndMailsTheConfirmation() {
        Activity screen = openDeletion(0);
        select(screen.findViewById(R.id.delete_account_spinner), 2);
        ((EditText) screen.findViewById(R.id.delete_account_custom_reason)).setText("Moving abroad");
        screen.findViewById(R.id.delete_account_button).performClick();
        await(screen::isFinishing);
        assertEquals("Instructions have been sent to your e-mail", lastToast());
        assertTrue(deletionMailed());
    }

    @Test
    public void pausingForAMonthClosesTheScreen() {
        Activity screen = openDeletion(2);
        // Choosing the pause mode shows the interval panel, which must be visible before its
        // spinner and button are used.
        assertTrue(screen.findViewById(R.id.delete_interval_panel).isShown());
        select(screen.findViewById(R.id.delete_interval_spinner), 1);
        screen.findViewById(R.id.delete_interval_button).performClick();
        await(screen::isFinishing);
        assertTrue(deletionMailed());
    }

    @Test
    public void hidingFromSearchIsSavedAndTheButtonTurnsToShow() {
        Activity screen = openDeletion(1);
        Button search = screen.findViewById(R.id.delete_from_search_button);
        search.performClick();
        await(() -> "Show me in search".equals(search.getText().toString()));
        assertEquals("Settings have been saved", lastToast());
        assertTrue(screen.findViewById(R.id.delete_from_search_label).isShown());
        // Request 243 reads the settings back from the server, which checks that the flag was
        // stored and not only that the button changed.
        assertFalse(((ProfileSettings) send(new Request(243)).getParcelable("settings")).isVisibleInSearch());
        // Hiding from search must not send the deletion letter.
        assertFalse(deletionMailed());
    }
}
