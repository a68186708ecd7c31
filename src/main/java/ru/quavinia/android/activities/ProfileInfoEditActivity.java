/*
 * Screen titled with the i_find string. start() passes a Profile and a User as parcels and
 * launches for result, and onCreate hands both to ProfileInfoEditFragment in R.id.content, on a
 * fresh start only.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.quavinia.android.fragments.ProfileInfoEditFragment;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

public class ProfileInfoEditActivity extends BaseActivity {

    /**
     * Results come back to the calling fragment's onActivityResult under requestCode; the keys
     * "profile" and "user" must match what onCreate reads.
     */
    public static void start(Fragment fragment, Profile profile, User user, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), ProfileInfoEditActivity.class)
                .putExtra("profile", profile)
                .putExtra("user", user), requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.i_find);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped on recreation, when the fragment manager restores the existing fragment instead.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, ProfileInfoEditFragment.newInstance(
                            (Profile) intent.getParcelableExtra("profile"),
                            (User) intent.getParcelableExtra("user")))
                    .commit();
        }
    }
}
