/*
 * Screen titled with the type string. start() passes a Profile and a User as parcels and launches
 * for result, and onCreate hands both to ProfileTypeEditFragment in R.id.content; the keys in both
 * methods must match.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.quavinia.android.fragments.ProfileTypeEditFragment;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

public class ProfileTypeEditActivity extends BaseActivity {

    /**
     * Results return to the calling fragment's onActivityResult under requestCode.
     */
    public static void start(Fragment fragment, Profile profile, User user, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), ProfileTypeEditActivity.class)
                .putExtra("profile", profile)
                .putExtra("user", user), requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped on recreation, when the existing fragment is restored instead.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, ProfileTypeEditFragment.newInstance(
                            (Profile) intent.getParcelableExtra("profile"),
                            (User) intent.getParcelableExtra("user")))
                    .commit();
        }
    }
}
