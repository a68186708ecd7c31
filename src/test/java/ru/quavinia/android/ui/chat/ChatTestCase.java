/*
 * Chat helpers on top of CometTestCase: run executes one DataDroid request and waits through await
 * for its bundle, and history and write are built on run. write signs in as the sender first, so
 * the session stays with that sender until the next signIn.
 */
package ru.quavinia.android.ui.chat;

import android.os.Bundle;
import android.os.Parcelable;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.object.Message;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.testing.CometTestCase;

/** Chat tests (realtime poll on): another member acts through the app's own requests, signed in as that member. */
public abstract class ChatTestCase extends CometTestCase {

    /** Runs one DataDroid request; returns its result, or the custom error data (key "error"). */
    protected Bundle run(Request request) {
        Bundle[] result = new Bundle[1];
        MyLoveRequestManager.getInstance(RuntimeEnvironment.getApplication()).execute(request,
                new RequestManager.RequestListener() {
                    // A finished request with no data still yields a bundle, so the non-null check
                    // that await polls always ends.
                    @Override public void onRequestFinished(Request r, Bundle data) { result[0] = data == null ? new Bundle() : data; }
                    @Override public void onRequestConnectionError(Request r, int code) { throw new AssertionError("connection " + code); }
                    @Override public void onRequestDataError(Request r) { throw new AssertionError("data error"); }
                    // A custom error counts as a result: the error bundle comes back with error
                    // set to true, so callers check that flag instead of the test failing.
                    @Override public void onRequestCustomError(Request r, Bundle data) { result[0] = data; data.putBoolean("error", true); }
                });
        await(() -> result[0] != null);
        return result[0];
    }

    /** The texts of the chat history with the contact, as the chat loads it (op 307). */
    protected List<String> history(String contact) {
        Request request = new Request(307);
        request.put("contact", contact);
        List<String> texts = new ArrayList<>();
        // Throws NullPointerException if the result has no messages list, e.g. when request 307
        // ended in a custom error.
        for (Parcelable m : run(request).getParcelableArrayList("messages")) texts.add(((Message) m).getText());
        return texts;
    }

    /** The text of the last toast shown (the app's toasts are custom views). */
    protected static String lastToast() {
        // Null when no toast has been shown yet; several texts are joined by single spaces, e.g. a
        // title and a body give "title body".
        return ShadowToast.getLatestToast() == null ? null : String.join(" ", visibleTexts(ShadowToast.getLatestToast().getView()));
    }

    /** Signs in as {@code from} and sends {@code text} to {@code to} as the chat's send button does. */
    protected Bundle write(String from, String to, String text) {
        // Replaces the current session, so a test that writes after opening a screen must sign in
        // again as that screen's account.
        signIn(from, "password");
        Request request = new Request(308);
        request.put("contact", to);
        request.put("text", text);
        return run(request);
    }
}
