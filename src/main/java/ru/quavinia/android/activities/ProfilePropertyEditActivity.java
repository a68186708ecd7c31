/*
 * start() splits a Profile into separate intent extras: two string lists, two free texts, the
 * login, and the car firm and model ids. onCreate reads each one back into
 * ProfilePropertyEditFragment's arguments, so the fragment never sees the Profile itself, and the
 * keys used by the two methods must stay in step.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.quavinia.android.fragments.ProfilePropertyEditFragment;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

/**
 * Property editor (things I own, pets, car). Firm and model ids of 0 mean no car chosen.
 */
public class ProfilePropertyEditActivity extends BaseActivity {

    /**
     * profile must not be null, since every extra is read from it. The firm and model ids are
     * narrowed to int by the cast, so values outside the int range do not survive the trip
     * unchanged.
     */
    public static void start(Fragment fragment, Profile profile, String login, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), ProfilePropertyEditActivity.class)
                .putExtra("login", login)
                .putStringArrayListExtra("property", profile.getProperty())
                .putStringArrayListExtra("animals", profile.getAnimals())
                .putExtra("property_other", profile.getPropertyText())
                .putExtra("animal_other", profile.getAnimalText())
                .putExtra("firm", (int) profile.getCarFirmId())
                .putExtra("model", (int) profile.getCarModelId()), requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.property);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // A missing "firm" or "model" extra reads as 0, the same as no car chosen. The
            // argument order must match newInstance's parameters, with login fifth, after the two
            // texts.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, ProfilePropertyEditFragment.newInstance(
                            intent.getStringArrayListExtra("property"),
                            intent.getStringArrayListExtra("animals"),
                            intent.getStringExtra("property_other"),
                            intent.getStringExtra("animal_other"),
                            intent.getStringExtra("login"),
                            intent.getIntExtra("firm", 0),
                            intent.getIntExtra("model", 0)))
                    .commit();
        }
    }
}
