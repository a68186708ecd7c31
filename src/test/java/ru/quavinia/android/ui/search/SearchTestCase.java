/*
 * Helpers shared by the search, gallery, map and menu tests, built on CometTestCase. run sends one
 * of the app's requests through the app's request manager and blocks until a listener callback
 * fills a one-slot array; filter and becomeVip are built on it. The map helpers wait for the
 * fragment to hand out its map, then read the map's private marker list and click listener by
 * reflection. openTab sets the main field, which openOnTop needs: openOnTop stops the main screen
 * behind the newly started one and leaves in returned the step that delivers the result and
 * restarts the main screen.
 */
package ru.quavinia.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quavinia.android.R;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.testing.CometTestCase;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;

/** The stand-in with realtime updates, plus the steps the search, gallery, map and menu jobs share. */
public abstract class SearchTestCase extends CometTestCase {

    /** Runs one of the app's own requests as the signed-in user; a server error comes back with "failed" set. */
    protected Bundle run(Request request) {
        // The listener runs later, so the result goes through a one-element array that the lambda
        // passed to await can read; await returns only once a callback has set it.
        Bundle[] result = new Bundle[1];
        MyLoveRequestManager.getInstance(RuntimeEnvironment.getApplication()).execute(request, new RequestManager.RequestListener() {
            @Override public void onRequestFinished(Request r, Bundle data) { result[0] = data; }
            // Connection and data errors fail the test from inside the listener rather than
            // returning; only the server's own error comes back, marked with "failed".
            @Override public void onRequestConnectionError(Request r, int code) { throw new AssertionError("connection " + code); }
            @Override public void onRequestDataError(Request r) { throw new AssertionError("data error"); }
            @Override public void onRequestCustomError(Request r, Bundle data) { data.putBoolean("failed", true); result[0] = data; }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    /** Saves search settings as the filters screen does (a form string). */
    protected void filter(String form) {
        // Fails the test when the server refused the form.
        assertTrue(!run(new Request(15).put("SETTINGS_FIELD", form)).getBoolean("failed"));
    }

    /** Buys VIP for a week as the app does after a store purchase: invoice, then the receipt. */
    protected void becomeVip() {
        // The invoice id from the first reply goes both into invoice_id and inside the receipt
        // JSON; the second reply is not checked here.
        String invoice = run(new Request(276).put("days", 7)).getString("invoice_id");
        run(new Request(278).put("invoice_id", invoice).put("receipt_data", "{\"orderId\":\"GPA." + invoice + "\"}").put("receipt_sign", "sign"));
    }

    /** Another member, on their own device, puts their first photo in the gallery strip, paid in the store. */
    protected void memberPutsPhotoInGallery(String login) throws IOException {
        // Three calls as the member, all to pay/gallery: the call with no action gives the photo,
        // pay-info gives an invoice for one photo, and android-pay-invoice pays it. The regexes
        // take the digits after the key: a reply containing "photo_id":12 gives group(1) "12", and
        // "invoice_id":"34" gives "34", since the invoice id is quoted and the photo id is not.
        Matcher photo = Pattern.compile("\"photo_id\":(\\d+)").matcher(member(login, "pay/gallery", "", "{}"));
        // find must run before group, and it fails the test when the reply carries no photo id.
        assertTrue(photo.find());
        Matcher invoice = Pattern.compile("\"invoice_id\":\"(\\d+)").matcher(member(login, "pay/gallery", "pay-info", "{\"photos\":1,\"photo_id\":" + photo.group(1) + "}"));
        assertTrue(invoice.find());
        // The receipt is JSON nested as a string, hence the escaped quotes; the payment counts
        // only if the reply contains "result":true.
        assertTrue(member(login, "pay/gallery", "android-pay-invoice", "{\"invoice_id\":\"" + invoice.group(1)
                + "\",\"receipt_data\":\"{\\\"orderId\\\":\\\"GPA." + invoice.group(1) + "\\\"}\",\"receipt_sign\":\"sign\"}").contains("\"result\":true"));
    }

    /** The map a map fragment shows, once it has handed it out. */
    protected GoogleMap mapOf(SupportMapFragment fragment) {
        // getMapAsync hands the map to a callback, so the map is kept in a one-slot array until
        // await sees it.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null);
        return map[0];
    }

    /** The markers on the map (the map stand-in draws nothing, so they are read from it). */
    @SuppressWarnings("unchecked")
    protected static List<Marker> markers(GoogleMap map) {
        return (List<Marker>) field(map, "markers");
    }

    /** A tap on the marker, as the map hands it to its marker click listener. */
    protected static boolean tap(GoogleMap map, Marker marker) {
        return ((GoogleMap.OnMarkerClickListener) field(map, "markerClickListener")).onMarkerClick(marker);
    }

    /**
     * Reads a private field of GoogleMap by name; a missing or unreadable field fails the test
     * with an AssertionError that wraps the reflection error.
     */
    private static Object field(GoogleMap map, String name) {
        try {
            Field field = GoogleMap.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Set by openTab and used by openOnTop, so openTab must run first.
     */
    protected ActivityController<NavigationActivity> main;

    /** The text of the latest toast, plain or the app's own toast layout. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // A plain toast's text, or the shadow's text when no toast was shown, is returned
        // directly; only a toast with a view of its own reaches the R.id.text lookup.
        if (t == null || ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
    }

    /** The main screen on the given tab, as the app opens it after login. */
    protected NavigationActivity openTab(int tab) {
        main = start(NavigationActivity.class, NavigationActivity.createTabIntent(RuntimeEnvironment.getApplication(), tab));
        return main.get();
    }

    /**
     * Opens the screen the main screen started for a result, the main screen stopping behind it;
     * back, the result reaches the main screen as it restarts, as on a device.
     */
    protected Activity openOnTop() {
        // Peeked, not taken, before followStarted, so that receiveResult can later match this same
        // intent to the request code the main screen used.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity top = followStarted();
        // Stops the main screen behind the new one, as a device does when another screen covers
        // it.
        main.pause().stop();
        // Kept for the test to run after it finishes the top screen, so the top screen's result
        // code and data are read at that moment, not now.
        returned = () -> {
            shadowOf(main.get()).receiveResult(next, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            main.restart().resume();
        };
        return top;
    }

    /**
     * Null until openOnTop runs.
     */
    protected Runnable returned;

    /** Asserts that the app went on to the profile of login. */
    protected static void assertProfileOpened(String login) {
        // getNextStartedActivity takes the intent off the queue, so a second call checks the next
        // started screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileAlienActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(login, next.getStringExtra("login"));
    }
}
