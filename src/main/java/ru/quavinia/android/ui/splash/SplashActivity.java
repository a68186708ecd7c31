/*
 * Routes the app launch. Without all stored credentials, as CookieUtil.hasAllCredentials decides,
 * it opens IndexActivity; otherwise it opens NavigationActivity on tab 0 if the email is confirmed
 * or tab 4 if not, then finishes and starts a remote config fetch.
 */
package ru.quavinia.android.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.quavinia.android.firebase.RemoteConfigUtils;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.CookieUtil;

public class SplashActivity extends AppCompatActivity {

    public void openNextScreen() {
        AppPreferences preferences = AppPreferences.getInstance();
        Intent intent;
        if (!CookieUtil.hasAllCredentials(preferences)) {
            // setClass reuses the launch intent, so its extras and data are passed on to
            // IndexActivity.
            intent = getIntent().setClass(this, IndexActivity.class);
        } else {
            boolean mailConfirmed = preferences.isEmailConfirmed();
            intent = NavigationActivity
                    .fillTabIntent(this, getIntent(),
                            mailConfirmed ? 0 : 4);
        }

        // setFlags replaces any flags the reused intent carried with FLAG_ACTIVITY_CLEAR_TOP
        // alone.
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openNextScreen();
        // finish only marks the activity to close, so the fetch still runs after the next screen
        // has been started.
        RemoteConfigUtils.fetchConfig();
    }
}
