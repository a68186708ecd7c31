/*
 * Runs single requests through MyLoveRequestManager and checks that three operations return their
 * results. run sends a request with a listener that stores the finished bundle in a one-slot array
 * and turns any connection, data or custom error into an AssertionError. It then waits for the
 * bundle. The test signs in first, before any request is run.
 */
package ru.quavinia.android.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.object.UserOwner;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.testing.AppTestCase;

public class SingleOperationTest extends AppTestCase {

    private Bundle run(Request request) {
        // A one-element array lets the anonymous listener hand back the result, since a captured
        // local must be effectively final.
        Bundle[] result = new Bundle[1];
        MyLoveRequestManager.getInstance(RuntimeEnvironment.getApplication()).execute(request, new RequestManager.RequestListener() {
            @Override public void onRequestFinished(Request r, Bundle data) { result[0] = data; }
            @Override public void onRequestConnectionError(Request r, int code) { throw new AssertionError("connection " + code); }
            // Error callbacks throw instead of setting the result, so on failure the await below
            // never sees a bundle.
            @Override public void onRequestDataError(Request r) { throw new AssertionError("data error"); }
            @Override public void onRequestCustomError(Request r, Bundle data) { throw new AssertionError(data.getString("error_message")); }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void operationsNamingTheirHooksByOtherAliasesReachTheirServerCalls() {
        signIn("anna", "password");
        Request info = new Request(209);
        info.put("login", "anna");
        // Both fields go into the request, and the answer must carry a user named Anna.
        info.put("my", true);
        // buildParams, buildArrayParams, parseResponse
        assertEquals("Anna", ((UserOwner) run(info).getParcelable("user")).getName());
        // getActionName, parseResult
        assertNotNull(run(new Request(253)).getParcelable("counters"));
        // getApiMethod
        assertNotNull(run(new Request(243)).getParcelable("settings"));
    }
}
