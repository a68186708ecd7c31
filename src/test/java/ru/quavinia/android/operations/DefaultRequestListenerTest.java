/*
 * Tests which hooks DefaultRequestListener calls for a login request sent through
 * MyLoveRequestManager. Each hook appends a line to reached. The test sends a correct login, then
 * a wrong password, then a login with the server stopped. It waits for the list to grow after
 * each, then checks the exact order of all entries.
 */
package ru.quavinia.android.operations;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.testing.AppTestCase;

public class DefaultRequestListenerTest extends AppTestCase {

    private final List<String> reached = new ArrayList<>();

    /** A login as a screen sends it, with a listener overriding the hooks screens use. */
    private void login(String password) {
        Context app = RuntimeEnvironment.getApplication();
        // The request carries the login and password that the server checks; only the password
        // changes between calls.
        Request request = new Request(2);
        request.put("login", "anna");
        request.put("password", password);
        MyLoveRequestManager.getInstance(app).execute(request, new DefaultRequestListener(app, false) {
            @Override public void onRequestSuccess(Request r, Bundle data) { reached.add("success " + data.getString("login")); }
            @Override public void onCustomErrors(Map<String, Object> errors) { reached.add("fields " + errors); }
            @Override public void onRequestFailed(Request r, Bundle data) { reached.add("failed " + data.getString("error_message")); }
            @Override public void onGeneralError() { reached.add("general"); }
        });
    }

    @Test
    public void successFieldErrorsAndAConnectionFailureReachTheHooksScreensOverride() {
        login("password");
        await(() -> reached.size() == 1);
        login("wrong");
        // A wrong password reaches two hooks, onCustomErrors with the field errors and then
        // onRequestFailed with the message, hence the wait for three entries.
        await(() -> reached.size() == 3);
        // With the server stopped the request cannot connect, and only onGeneralError is reached.
        server().stop();
        login("password");
        await(() -> reached.size() == 4);
        assertEquals(Arrays.asList("success anna", "fields {password=Wrong password}", "failed Wrong login or password", "general"), reached);
    }
}
