/*
 * Checks password login from IndexActivity. submit switches to the login tab, types both fields
 * and presses submit, so it can be called twice on the same screen. The tests cover a login that
 * opens NavigationActivity and stores the login, a wrong password and an empty login shown as
 * field errors, and a stopped server shown as the connection error toast.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.design.widget.TextInputLayout;
import android.view.View;

import org.junit.Test;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;

public class Job02LoginTest extends LoginTestCase {

    private View submit(IndexActivity index, String login, String password) {
        View root = index.getWindow().getDecorView();
        click(root, R.id.login_tab);
        type(root, R.id.login_login, login);
        type(root, R.id.login_password, password);
        click(root, R.id.submit_login);
        return root;
    }

    @Test
    public void loginOpensTheSearchTabWithTheSessionStored() {
        submit(openIndex(), "anna", "password");
        // The next activity may start only after the request completes, so the test waits for it
        // before following it.
        await(() -> nextStarted() != null);
        assertEquals(NavigationActivity.class, followStarted().getClass());
        assertEquals("anna", AppPreferences.getInstance().getLogin());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowFieldErrors() {
        IndexActivity index = openIndex();
        View root = submit(index, "anna", "wrong");
        TextInputLayout password = root.findViewById(R.id.password_layout);
        await(() -> password.getError() != null);
        // The server's refusal is shown as the error of the password layout, not as a toast.
        assertEquals("Wrong password", password.getError().toString());

        // The second attempt reuses the same screen; an empty login gives the login_require error
        // and no activity is started.
        submit(index, "", "password");
        await(() -> ((TextInputLayout) root.findViewById(R.id.login_layout)).getError() != null);
        assertEquals(index.getString(R.string.login_require), ((TextInputLayout) root.findViewById(R.id.login_layout)).getError().toString());
        assertNull(nextStarted());
    }

    @Test
    public void aStoppedServerShowsTheConnectionErrorToast() {
        IndexActivity index = openIndex();
        // The server is stopped before submit, so the request cannot connect and the connection
        // error toast is expected.
        server().stop();
        submit(index, "anna", "password");
        String expected = index.getString(R.string.error_connection_error);
        await(() -> expected.equals(toast()));
    }
}
