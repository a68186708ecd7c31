/*
 * Deprecated screen hosting VIPSearchSettingsFragment, which is built on first creation from the
 * SearchSettings parcelable passed in the settings extra.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import ru.quavinia.android.fragments.VIPSearchSettingsFragment;
import ru.quavinia.android.object.SearchSettings;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

@Deprecated
public class VIPSearchSettingsActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.vip_search_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored activity keeps its restored fragment.
        if (savedInstanceState != null) return;
        Intent intent = getIntent();
        // If the settings extra is absent, getParcelableExtra returns null and the fragment is
        // created with null settings.
        getSupportFragmentManager().beginTransaction()
                .replace(ru.quavinia.android.R.id.content, VIPSearchSettingsFragment.newInstance((SearchSettings)intent.getParcelableExtra("settings")))
                .commit();
    }
}
