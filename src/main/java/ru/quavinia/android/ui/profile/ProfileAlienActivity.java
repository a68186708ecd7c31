/*
 * Opens another user's profile. start and startForResult build the same intent through
 * createIntent, and onCreate reads the extras back to create the fragment. A null or empty login
 * ends the screen before any fragment is added.
 */
package ru.quavinia.android.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.NavigationSource;
import ru.open24.android.R;

/**
 * Another user's profile: extras "login" and "source" (where it was opened from, sent with the
 * profile request; none for NavigationSource.empty). Without a login the screen closes.
 */
public class ProfileAlienActivity extends AppCompatActivity {

    private static Intent createIntent(Context context, String login, NavigationSource source) {
        return new Intent(context, ProfileAlienActivity.class)
                .putExtra("login", login)
                .putExtra("source", source == null || source == NavigationSource.empty ? null : source.name());
    }

    /**
     * options: activity options bundle (e.g. a shared-element transition), may be null.
     */
    public static void start(Context context, String login, NavigationSource source, Bundle options) {
        Intent intent = createIntent(context, login, source);
        // Starting an activity from a context that is not an activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ContextCompat.startActivity(context, intent, options);
    }

    public static void startForResult(Fragment fragment, String login, NavigationSource source, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getContext(), login, source), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        String login = getIntent().getStringExtra("login");
        if (login == null || login.isEmpty()) {
            // Returns right after finish so that no fragment is created for a missing login.
            finish();
            return;
        }
        // This is skipped after recreation, when the fragment manager has already restored the
        // fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            String source = getIntent().getStringExtra("source");
            // Without a source the fragment is created from the login alone; otherwise the source
            // name is passed along too.
            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content,
                    source == null ? ProfileFragment.newInstanceForLogin(login)
                            : ProfileFragment.newInstance(login, source));
        }
    }
}
