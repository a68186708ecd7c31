/*
 * Hosts SettingsPasswordEditFragment on a blank layout, started by a plain intent from any
 * context.
 */
package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.quavinia.android.utils.ActivityUtils;
import ru.open24.android.R;

public class PasswordSettingsActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, PasswordSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        // Adds the fragment only when the container is empty, which keeps the instance the
        // fragment manager restores after recreation.
        if (getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content) == null) {
            SettingsPasswordEditFragment fragment = new SettingsPasswordEditFragment();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.content, fragment);
        }
    }

}
