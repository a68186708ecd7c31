/*
 * Tests the change of e-mail screen in its two states: a form with the current address, and a
 * pending confirmation with a resend button. Submitting a new address sends one confirmation mail
 * to the account and one mail to the new address, and reopening the screen shows the pending
 * state. An empty or taken address is refused. confirmationMails counts the server's mails to the
 * account that carry the confirmation text.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import ru.quavinia.android.R;

public class Job46ChangeEmailTest extends SignedInTestCase {

    private Activity openEmailSettings() {
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.settings_email).performClick();
        Activity screen = followStarted();
        EditText old = screen.findViewById(R.id.settings_email_old);
        // Returns once either state has loaded: the old address filled in, or the confirmation
        // notice shown.
        await(() -> old.getText().length() > 0 || screen.findViewById(R.id.confirm_email_notification).isShown());
        return screen;
    }

    private int confirmationMails() {
        int n = 0;
        // Mails with a different text, or with none, are not counted.
        for (Map<String, Object> mail : server().mails("ivan")) if ("Confirm your e-mail".equals(mail.get("text"))) n++;
        return n;
    }

    @Test
    public void aNewEmailIsSubmittedAndItsConfirmationResent() {
        signIn("ivan", "password");
        Activity screen = openEmailSettings();
        assertEquals("ivan@mail.example", ((EditText) screen.findViewById(R.id.settings_email_old)).getText().toString());
        assertFalse(screen.findViewById(R.id.confirm_email_notification).isShown());
        ((EditText) screen.findViewById(R.id.settings_email_new)).setText("ivan.new@mail.example");
        shadowOf(screen).clickMenuItem(R.id.apply);
        await(screen::isFinishing);
        assertEquals("Confirm your new e-mail", lastToast());
        assertEquals(1, confirmationMails());
        assertEquals(1, server().mails("ivan.new@mail.example").size());

        // Opened again from the settings list, now in the pending state.
        screen = openEmailSettings();
        assertEquals("Confirm your e-mail ivan.new@mail.example", ((TextView) screen.findViewById(R.id.info_header)).getText().toString());
        screen.findViewById(R.id.resend_email).performClick();
        // The resend adds a second confirmation mail; both waits poll because the resend goes
        // through the server.
        await(() -> confirmationMails() == 2);
        await(() -> "Confirm your new e-mail".equals(lastToast()));
    }

    @Test
    public void anEmptyOrTakenEmailIsRefused() {
        signIn("ivan", "password");
        Activity screen = openEmailSettings();
        shadowOf(screen).clickMenuItem(R.id.apply);
        // An empty address is refused on the form before any request, so the toast is read without
        // waiting.
        assertEquals("Enter a new e-mail", lastToast());
        ((EditText) screen.findViewById(R.id.settings_email_new)).setText("anna@mail.example");
        shadowOf(screen).clickMenuItem(R.id.apply);
        // A taken address is refused by the server, so its toast is waited for.
        await(() -> "This e-mail is already registered".equals(lastToast()));
        assertFalse(screen.isFinishing());
        assertEquals(0, confirmationMails());
    }
}
