/*
 * Tests the change of password screen: a matching new password replaces the old one, while a
 * mismatch or a wrong current password is refused and the old password still works. submit opens
 * the screen from the settings list, fills the three fields and applies; logsIn checks a password
 * by sending a login request for the account.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;

import ru.quavinia.android.R;

public class Job47ChangePasswordTest extends SignedInTestCase {

    /**
     * Each call launches a fresh settings screen, so two submits in one test do not share a form.
     */
    private Activity submit(String old, String fresh, String again) {
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.settings_password).performClick();
        Activity screen = followStarted();
        ((EditText) screen.findViewById(R.id.settings_password_old)).setText(old);
        ((EditText) screen.findViewById(R.id.settings_password_new)).setText(fresh);
        ((EditText) screen.findViewById(R.id.settings_password_new_confirm)).setText(again);
        shadowOf(screen).clickMenuItem(R.id.apply);
        return screen;
    }

    private boolean logsIn(String password) {
        // True unless the server answered with its own error, which send marks with "failed".
        return !send(new Request(2).put("login", "ivan").put("password", password)).getBoolean("failed");
    }

    @Test
    public void theNewPasswordReplacesTheOld() {
        signIn("ivan", "password");
        Activity screen = submit("password", "secret42", "secret42");
        await(screen::isFinishing);
        assertEquals("Your password has been changed", lastToast());
        assertTrue(logsIn("secret42"));
        assertFalse(logsIn("password"));
    }

    @Test
    public void aWrongCurrentPasswordOrAMismatchIsRefused() {
        signIn("ivan", "password");
        submit("password", "secret42", "secret43");
        // A mismatch is refused before any request, so the toast is read at once.
        assertEquals("Passwords do not match", lastToast());

        Activity screen = submit("guess", "secret42", "secret42");
        // A wrong current password is refused by the server, so its toast is waited for.
        await(() -> "Wrong current password".equals(lastToast()));
        assertFalse(screen.isFinishing());
        assertTrue(logsIn("password"));
    }
}
