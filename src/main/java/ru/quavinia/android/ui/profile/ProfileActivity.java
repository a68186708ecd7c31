/*
 * Hosts the profile fragment for the login stored in AppPreferences, inside the blank activity
 * layout.
 */
package ru.quavinia.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.open24.android.R;

/**
 * Own profile in its own screen. ProfileFragment reads this activity's "confirm" and "linkPath"
 * extras itself.
 */
public class ProfileActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        // After recreation the fragment manager restores the fragment, so a new one is created
        // only when the container is empty; this keeps the restored fragment and its state.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content,
                    ProfileFragment.newInstanceForLogin(AppPreferences.getInstance().getLogin()));
        }
    }
}
