/*
 * Tests of what the main screen does at startup. A published release one versionCode above the
 * installed app brings an update dialog whose positive button opens the store page, and a required
 * release opens that page at once with no dialog. On this device, a video call from ivan to anna
 * is answered as not accepted.
 */
package ru.quavinia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quavinia.android.testing.CometTestCase;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public class Job60VersionCheckAndVideoCallReportTest extends CometTestCase {

    private static final String STORE = "market://details?id=ru.open24.android";

    /** Publishes a release newer than the installed app, then the signed-in user opens the main screen. */
    private void openAfterRelease(boolean required) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // versionCode + 1 makes the published release newer by exactly one; required chooses
        // between the dialog and the direct store launch.
        server().publishRelease(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + 1, required);
        signIn("anna", "password");
        launch(NavigationActivity.class, NavigationActivity.createTabIntent(app, 0));
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void anOutdatedAppOffersTheUpdateWhoseOkOpensTheStore() throws Exception {
        openAfterRelease(false);
        // The dialog is awaited because the version check answers after launch returns.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().endsWith("is available"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's work, so the store intent has been started when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORE, nextStarted().getDataString());
    }

    @Test
    public void aRequiredUpdateOpensTheStoreWithoutAsking() throws Exception {
        openAfterRelease(true);
        Intent[] store = new Intent[1];
        // The assignment inside the await keeps the intent, because getNextStartedActivity removes
        // it from the queue and a second call would not return it.
        await(() -> (store[0] = nextStarted()) != null);
        assertEquals(STORE, store[0].getDataString());
        // A required update shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aDeviceWithoutWebViewReportsItSoOtherMembersCannotVideoCallIt() throws Exception {
        signIn("anna", "password");
        launch(NavigationActivity.class, NavigationActivity.createTabIntent(RuntimeEnvironment.getApplication(), 0));
        // member returns the server's answer to ivan's videochat request, and the await repeats
        // the call until that answer carries the refusal.
        await(() -> member("ivan", "videochat", "", "{\"contact\":\"anna\"}").contains("does not accept video calls"));
    }
}
