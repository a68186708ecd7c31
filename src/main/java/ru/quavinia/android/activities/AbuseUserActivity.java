/*
 * Hosts AbuseUserFragment in R.id.content, passing it the intent's "login" extra, and titles the
 * screen with the complaint string.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import ru.quavinia.android.fragments.AbuseUserFragment;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

/**
 * Report screen for the user in the "login" extra.
 */
public class AbuseUserActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.complain_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment; replacing it again would discard its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, AbuseUserFragment.newInstance(getIntent().getStringExtra("login")))
                    .commit();
        }
    }
}
