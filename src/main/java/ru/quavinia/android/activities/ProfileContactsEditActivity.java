/*
 * Edits a user's contact details. start() puts the login and a ProfileContacts parcel into the
 * intent and launches for result, and onCreate unpacks both into ProfileContactsEditFragment in
 * R.id.content.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.quavinia.android.fragments.ProfileContactsEditFragment;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

public class ProfileContactsEditActivity extends BaseActivity {

    /**
     * Results reach the calling fragment's onActivityResult under requestCode; the extra keys here
     * must match the ones onCreate reads.
     */
    public static void start(Fragment fragment, String login, ProfileContacts contacts, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), ProfileContactsEditActivity.class)
                .putExtra("login", login)
                .putExtra("contacts", contacts), requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.edit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on a fresh start; after recreation the fragment manager brings back the
        // existing fragment instead.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, ProfileContactsEditFragment.newInstance(intent.getStringExtra("login"),
                            (ProfileContacts) intent.getParcelableExtra("contacts")))
                    .commit();
        }
    }
}
