/*
 * Base class for the settings tests, built on AppTestCase. send runs one of the app's requests
 * through its request manager and blocks until a callback fills a one-slot array, so tests can
 * read back what the server holds. lastToast reads a toast's text whatever its layout, and
 * becomeVip buys VIP through two sends.
 */
package ru.quavinia.android.ui.settings;

import android.os.Bundle;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.testing.AppTestCase;

/** Runs the app's own requests, to read back what the server holds or to set up what a job needs. */
public abstract class SignedInTestCase extends AppTestCase {

    /** The request's result, or its error data with "failed" set. */
    protected Bundle send(Request request) {
        // Filled by the listener; await returns only when a callback has set it.
        Bundle[] result = new Bundle[1];
        MyLoveRequestManager.getInstance(RuntimeEnvironment.getApplication()).execute(request,
                new RequestManager.RequestListener() {
                    @Override public void onRequestFinished(Request r, Bundle data) { result[0] = data; }
                    // Connection and data errors fail the test inside the listener; only the
                    // server's own errors return, with "failed" set so callers can tell them from
                    // results.
                    @Override public void onRequestConnectionError(Request r, int code) { throw new AssertionError("connection " + code); }
                    @Override public void onRequestDataError(Request r) { throw new AssertionError("data error"); }
                    @Override public void onRequestCustomError(Request r, Bundle data) {
                        data.putBoolean("failed", true);
                        result[0] = data;
                    }
                });
        await(() -> result[0] != null);
        return result[0];
    }

    /** The text of the latest toast, plain or with the app's own toast layout. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        // A toast with a custom view has no plain text, so all visible texts in its view are
        // joined with single spaces; for example, "Settings" and "saved" give "Settings saved".
        return text != null ? text : String.join(" ", visibleTexts(toast.getView()));
    }

    /** Buys VIP for a week as the app does after a store purchase: invoice, then the receipt. */
    protected void becomeVip() {
        String invoice = send(new Request(276).put("days", 7)).getString("invoice_id");
        // The invoice id from the first reply goes into the receipt twice, as the suffix of the
        // order id and as developerPayload.
        Bundle paid = send(new Request(278).put("invoice_id", invoice)
                .put("receipt_data", "{\"orderId\":\"GPA." + invoice + "\",\"developerPayload\":\"" + invoice + "\"}")
                .put("receipt_sign", "sign"));
        // Fails here, showing the reply, rather than at a later step that needs VIP.
        if (!paid.getBoolean("result")) throw new AssertionError("VIP not bought: " + paid);
    }
}
