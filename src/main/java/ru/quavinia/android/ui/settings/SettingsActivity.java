/*
 * Hosts the settings screen: launchFrom starts it from a fragment, the title comes from a string
 * resource, and onCreate puts a SettingsFragment into the content container.
 */
package ru.quavinia.android.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.open24.android.R;

public class SettingsActivity extends BaseActivity {

    public static void launchFrom(Fragment sourceFragment) {
        Intent intent = new Intent(sourceFragment.getContext(), SettingsActivity.class);
        sourceFragment.startActivity(intent);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.page_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a configuration change the fragment manager restores the earlier fragment itself,
        // so a new one is added only when the container is empty; replacing unconditionally would
        // discard the restored instance.
        Fragment savedFragmentList =  getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
        if (savedFragmentList == null) {
            SettingsFragment fragment = new SettingsFragment();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.content, fragment);
        }
    }
}
