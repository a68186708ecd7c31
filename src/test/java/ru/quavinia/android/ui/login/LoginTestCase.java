/*
 * Gives the login-screen tests their shared steps: reaching IndexActivity from the launcher or
 * from a link, sending the app's own requests and waiting for their answers, reading the links in
 * the test server's mails, and reading toasts, dialogs, text inputs and the next started activity.
 * The helpers build on launch, followStarted, await and server from AppTestCase. Each waiting
 * helper blocks through await until its condition holds.
 */
package ru.quavinia.android.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.R;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.testing.AppTestCase;
import ru.quavinia.android.ui.splash.SplashActivity;

/** Helpers for the sign-in screens, whose users have no session yet. */
public abstract class LoginTestCase extends AppTestCase {

    /** The login screen as the launcher reaches it, on a device whose network is up. */
    protected IndexActivity openIndex() {
        // SplashActivity is started with a MAIN intent, and the activity it starts next is taken
        // as the login screen.
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        IndexActivity index = (IndexActivity) followStarted();
        // A connectivity broadcast is sent, and the looper is idled so that its receivers run
        // before the screen is handed back.
        index.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return index;
    }

    /** IndexActivity opened by a link to the app's site (e.g. from an e-mail). */
    protected IndexActivity openLink(String path) {
        // Only the path and query change between calls. The site prefix is fixed, so callers pass
        // a path such as "/login?auth_key=...".
        return launch(IndexActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example" + path)));
    }

    /** Sends one of the app's own requests, as its screens do, and returns the answer. */
    protected Bundle send(Request request) {
        // A one-element array lets the anonymous listener hand its result back, and await polls it
        // until onRequestFinished fills it in. An answer that never arrives leaves the helper
        // waiting inside await.
        Bundle[] result = new Bundle[1];
        MyLoveRequestManager.getInstance(RuntimeEnvironment.getApplication()).execute(request,
                new DefaultRequestListener(RuntimeEnvironment.getApplication(), false) {
                    @Override public void onRequestFinished(Request r, Bundle data) { result[0] = data; }
                });
        await(() -> result[0] != null);
        return result[0];
    }

    /** Path and query of the last link under this path the server mailed to an address (what the user opens). */
    protected String mailedLink(String to, String path) {
        // Every mail to the address is scanned and a later match replaces an earlier one, so the
        // last matching link wins. The result is null when no mail has a matching link.
        String found = null;
        for (Map<String, Object> mail : server().mails(to)) {
            String link = (String) mail.get("link");
            if (link != null && link.substring(link.indexOf('/', 8)).startsWith(path)) found = link.substring(link.indexOf('/', 8));
        }
        return found;
    }

    /** The text of the latest toast, plain or with the app's own layout. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // A toast made from plain text has its text here. A toast with a custom view has none, and
        // its text is read from the view's R.id.text instead.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
    }

    /** A tap, then the main looper runs (ButterKnife ignores a second tap until it has). */
    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until an alert dialog with this title is shown, and returns it. */
    protected AlertDialog awaitDialog(int titleId) {
        // The title is resolved once, outside the loop, and compared as text because the shadow's
        // title is a CharSequence.
        String title = RuntimeEnvironment.getApplication().getString(titleId);
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog counts only when it is showing and has this title, so an older or
            // dismissed dialog does not end the wait.
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The first text input in a view tree, e.g. in a dialog. */
    protected static EditText input(View view) {
        // The tree is searched depth first in child order, so the first EditText wins. A view that
        // is neither an EditText nor a ViewGroup yields null.
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Only the text is set and the looper is not idled, so any reaction to the change runs later.
     */
    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The class name of the next activity the app started, without launching it. */
    protected static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // A null means nothing has been started yet, and this is what the waits in the tests poll
        // for.
        return next == null ? null : next.getComponent().getClassName();
    }
}
