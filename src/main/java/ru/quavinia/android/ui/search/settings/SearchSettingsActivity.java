/*
 * Opens search settings from a fragment and shows SearchSettingsFragment on a blank layout. The
 * result comes back to the calling fragment's onActivityResult under the request code it passed
 * in.
 */
package ru.quavinia.android.ui.search.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import ru.open24.android.R;

public class SearchSettingsActivity extends AppCompatActivity {

    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), SearchSettingsActivity.class), requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        // A restored activity keeps its restored fragment.
        if (savedInstanceState != null) return;
        // Only a fresh start reaches this point. replace clears whatever is already in the content
        // container before adding the new fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ru.quavinia.android.R.id.content, SearchSettingsFragment.newInstance())
                .commit();
    }

}
