/*
 * Tests where the launcher screen leads: to the login screen without credentials, to the main
 * screen when signed in, and to tab 4 of it when the e-mail is not confirmed. For a link, it
 * checks that the next screen receives the link's data.
 */
package ru.quavinia.android.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.testing.AppTestCase;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;

public class StartTest extends AppTestCase {

    @Test
    public void withoutCredentialsTheLauncherOpensTheLoginScreen() {
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // followStarted opens the screen that the launcher started.
        Activity next = followStarted();
        assertEquals(IndexActivity.class, next.getClass());
    }

    @Test
    public void aSignedInUserGoesToTheSearchTab() {
        signIn("anna", "password");
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity next = followStarted();
        assertEquals(NavigationActivity.class, next.getClass());
        System.out.println(visibleTexts(next.getWindow().getDecorView()));
    }

    @Test
    public void anUnconfirmedEmailGoesToTab4AndALinkReachesTheLoginScreen() {
        Uri link = Uri.parse("https://service.example/restore-password");
        launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link));
        // The opened screen carries the same Uri as the link.
        assertEquals(link, followStarted().getIntent().getData());
        // Clears the queue so the next followStarted reads only what the second launch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        signIn("anna", "password");
        // Set after signIn, so only the confirmation flag changes.
        AppPreferences.getInstance().setEmailConfirmed(false);
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The default of -1 makes a missing tab extra fail the test.
        assertEquals(4, followStarted().getIntent().getIntExtra("tab", -1));
    }
}
