/*
 * Hosts the sexual-preferences editing fragment. start copies a profile's fields into launch
 * extras and opens the screen for a result. onCreate unpacks those extras into a
 * ProfileAboutSexEditFragment on first creation only.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.quavinia.android.fragments.ProfileAboutSexEditFragment;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

public class SexSettingsActivity extends BaseActivity {

    /**
     * The launch goes through fragment.startActivityForResult, so the result comes back to the
     * calling fragment with requestCode. profile and user are dereferenced here, so neither may be
     * null.
     */
    public static void start(Fragment fragment, String login, Profile profile, User user, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SexSettingsActivity.class);
        intent.putExtra("login", login);
        intent.putExtra("orientation", profile.getOrientation());
        intent.putExtra("sex_frequently", profile.getSexFrequently());
        intent.putExtra("dick", profile.getDick());
        intent.putExtra("hiv", profile.isHiv());
        intent.putStringArrayListExtra("excite", profile.getExcite());
        intent.putExtra("excite_edit", profile.getExciteEdit());
        intent.putExtra("beast", profile.getBeast());
        intent.putExtra("sex", user.getCity());
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.sexual_preferences);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored activity keeps its restored fragment.
        if (savedInstanceState != null) return;
        // Every key read here must match a key written in start. A missing hiv extra reads as
        // false, a missing excite list reads as null, and missing string extras read as null.
        Intent intent = getIntent();

        getSupportFragmentManager().beginTransaction()
                .replace(ru.quavinia.android.R.id.content, ProfileAboutSexEditFragment.newInstance(intent.getStringExtra("login"),
                        intent.getStringExtra("orientation"),
                        intent.getStringExtra("sex_frequently"),
                        intent.getStringExtra("dick"),
                        intent.getBooleanExtra("hiv", false),
                        intent.getStringArrayListExtra("excite"),
                        intent.getStringExtra("excite_edit"),
                        intent.getStringExtra("beast"),
                        intent.getStringExtra("sex"))
                )
                .commit();
    }
}
