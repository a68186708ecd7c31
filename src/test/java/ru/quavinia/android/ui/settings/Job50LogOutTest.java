/*
 * Tests logging out from the settings screen, online and offline. Before each test the device gets
 * an active Wi-Fi network, and after each one AuthHelper is reset so the next test's login can
 * redirect again. Online, OK in the confirmation dialog ends the session and opens the login
 * screen, and the launcher opens it too. With no active network an information dialog shows
 * instead, and the launcher still goes to the main screen.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.quavinia.android.R;
import ru.quavinia.android.testing.AppTestCase;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.splash.SplashActivity;
import ru.quavinia.android.utils.AuthHelper;

public class Job50LogOutTest extends AppTestCase {

    /** A device on Wi-Fi: Robolectric's default network has no type name, which a device always reports. */
    @Before
    public void onWifi() {
        // Built as connected and available; the type name is then set by reflection, since
        // newInstance takes no name.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(network()).setActiveNetworkInfo(wifi);
    }

    /**
     * The app's connectivity service, whose active network the shadow sets.
     */
    private static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** AuthHelper redirects to the login screen once per process until the next login. */
    @After
    public void allowTheNextRedirect() {
        // Called with nulls only to clear that state.
        AuthHelper.onLoginSuccess(null, null);
    }

    /**
     * The dialog is a fragment added after the click, so the code waits for its tag before reading
     * its view.
     */
    private View logoutDialog(SettingsActivity settings) {
        settings.findViewById(R.id.settings_logout).performClick();
        await(() -> settings.getSupportFragmentManager().findFragmentByTag("logout_dialog_tag") != null);
        return ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("logout_dialog_tag")).getView();
    }

    @Test
    public void afterLogoutTheLauncherOpensTheLoginScreen() {
        signIn("anna", "password");
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        View dialog = logoutDialog(settings);
        assertEquals("Do you really want to log out?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        await(settings::isFinishing);
        // The login screen is started as the settings screen finishes.
        assertEquals(IndexActivity.class, followStarted().getClass());

        // A fresh launcher start shows whether the session was cleared, because without
        // credentials it goes to the login screen.
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(IndexActivity.class, followStarted().getClass());
    }

    @Test
    public void offlineOnlyAnInfoDialogShowsAndTheSessionStays() {
        signIn("anna", "password");
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        // Set after the settings screen has opened, so only the logout click sees no network.
        shadowOf(network()).setActiveNetworkInfo(null);
        settings.findViewById(R.id.settings_logout).performClick();
        // The offline dialog is added under the tag "SettingsFragment", not under the logout
        // dialog's tag.
        await(() -> settings.getSupportFragmentManager().findFragmentByTag("SettingsFragment") != null);
        View dialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("SettingsFragment")).getView();
        assertEquals("No network connection", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        // OK here only closes the dialog, and the settings screen stays open.
        assertFalse(settings.isFinishing());

        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The launcher still reaches the main screen, so the session survived.
        assertEquals(NavigationActivity.class, followStarted().getClass());
    }
}
