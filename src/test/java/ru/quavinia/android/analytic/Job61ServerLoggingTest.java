/*
 * Checks that a login through the login form makes the app write a log entry to the server, whose
 * params carry type "login" and message "app".
 */
package ru.quavinia.android.analytic;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import java.util.Map;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.login.LoginTestCase;

public class Job61ServerLoggingTest extends LoginTestCase {

    @Test
    public void aLoginFromTheLoginFormIsWrittenToTheServerLog() {
        View root = openIndex().getWindow().getDecorView();
        click(root, R.id.login_tab);
        type(root, R.id.login_login, "anna");
        type(root, R.id.login_password, "password");
        click(root, R.id.submit_login);
        // The entry arrives asynchronously, so the test waits until the server holds at least one
        // log before reading the first.
        await(() -> !server().logs().isEmpty());
        Map<?, ?> entry = (Map<?, ?>) server().logs().get(0).get("params");
        assertEquals("login", entry.get("type"));
        assertEquals("app", entry.get("message"));
    }
}
