/*
 * Shows SettingsEmailFragment on a blank layout, started either plainly from any context or for a
 * result from a fragment.
 */
package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import ru.quavinia.android.utils.ActivityUtils;
import ru.open24.android.R;

public class EmailSettingsActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, EmailSettingsActivity.class);
        context.startActivity(intent);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), EmailSettingsActivity.class);
        // With single-top, an instance already at the top of the task is reused rather than a
        // second one being stacked on it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        // Checking the container first means a recreated activity keeps the fragment the manager
        // restored instead of adding another one over it.
        if (getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content) == null) {
            SettingsEmailFragment fragment = new SettingsEmailFragment();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.content, fragment);
        }

    }

}
