/*
 * Tests the password-restore form opened from the /restore-password link; restore types a login
 * and taps the restore button. A known login closes the form, shows the success toast and makes
 * the test server mail a confirmation link to the user's address. An unknown login keeps the form
 * open and shows the server's error text as a toast.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.login.LoginTestCase;

public class Job07RestorePasswordTest extends LoginTestCase {

    private Activity restore(String login) {
        openLink("/restore-password");
        Activity restore = followStarted();
        assertEquals(RestorePasswordActivity.class, restore.getClass());
        View root = restore.getWindow().getDecorView();
        type(root, R.id.login, login);
        click(root, R.id.restore);
        return restore;
    }

    @Test
    public void theRestoreLinkOpensTheFormThatMailsInstructions() {
        Activity restore = restore("maria");
        await(restore::isFinishing);
        assertEquals("Инструкция по смене пароля выслана вам на почту", toast());
        assertNotNull(mailedLink("maria@mail.example", "/confirm/password/maria/"));
    }

    @Test
    public void anUnknownLoginShowsTheServerMessage() {
        Activity restore = restore("nobody");
        await(() -> "User not found".equals(toast()));
        assertFalse(restore.isFinishing());
    }
}
