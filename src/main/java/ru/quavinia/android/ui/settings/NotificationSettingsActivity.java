/*
 * Hosts NotificationSettingFragment in the content container of a blank layout. The fragment
 * supplies its own toolbar and finishes this activity on up or after a save completes.
 */
package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import ru.quavinia.android.utils.ActivityUtils;
import ru.open24.android.R;

public class NotificationSettingsActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationSettingsActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        // Skips adding a fragment when one was restored, so recreating the activity does not stack
        // a duplicate.
        if (getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content) == null) {
            Fragment fragment = NotificationSettingFragment.newInstance();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.content, fragment);
        }
    }

}
