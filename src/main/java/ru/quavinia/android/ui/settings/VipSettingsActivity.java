/*
 * Hosts SettingsVIPEditFragment in the content container of a blank layout and offers static
 * launchers from a Context or, for a result, from a Fragment. onCreate adds the fragment only
 * while the container is empty, so a fragment restored after recreation is kept. onActivityResult
 * forwards results with request code 10001 to the fragment in that container.
 */
package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import ru.quavinia.android.R;
import ru.quavinia.android.utils.ActivityUtils;

public class VipSettingsActivity extends AppCompatActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, VipSettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * The caller's onActivityResult gets requestCode back; the edit fragment sets RESULT_OK when
     * it finishes after a save or on home.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), VipSettingsActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 10001 is passed to the hosted fragment; every other code goes only to super.
        if (requestCode == 10001) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
            if (f != null) f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ru.open24.android.R.layout.activity_blank);

        // The check prevents a second copy from being added when the activity is recreated with
        // its fragment restored.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            Fragment fragment = SettingsVIPEditFragment.newInstance();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }
}
