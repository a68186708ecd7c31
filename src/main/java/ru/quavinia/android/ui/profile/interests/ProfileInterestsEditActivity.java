/*
 * Hosts the interest-editing fragment. A calling fragment starts this activity for a result with
 * the current interests and a login, and onCreate unpacks those extras and hands them to a new
 * UserInterestsEditFragment. The "interests" and "login" keys must match between start and
 * onCreate.
 */
package ru.quavinia.android.ui.profile.interests;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

public class ProfileInterestsEditActivity extends BaseActivity {
    @Override
    protected String getScreenTitle() {
        return getString(R.string.edit_interests);
    }

    public static void start(Fragment fragment, ProfileInterest[] interests, String login, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ProfileInterestsEditActivity.class);
        // The array is stored as Parcelable extras, which is why onCreate reads it back as
        // Parcelable[].
        intent.putExtra("interests", interests);
        intent.putExtra("login", login);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        Parcelable[] interestParcels = i.getParcelableArrayExtra("interests");
        // The extra comes back typed as Parcelable[], so each element is cast to ProfileInterest
        // on its own.
        ProfileInterest[] interests = new ProfileInterest[interestParcels.length];
        for (int j = 0; j < interestParcels.length; j++) {
            interests[j] = (ProfileInterest) interestParcels[j];
        }
        // Only on first creation: after recreation the fragment manager restores the previous
        // fragment with its edits, and a replace here would throw those edits away.
        if (savedInstanceState == null) {
            UserInterestsEditFragment fragment = UserInterestsEditFragment.newInstance(interests, i.getStringExtra("login"));
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(ru.quavinia.android.R.id.content, fragment).commit();
        }
    }
}
