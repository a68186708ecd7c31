/*
 * Opens the help screen, a BaseActivity that shows FeedbackGroupsFragment in its content container
 * under the help page title, started from any Context through start.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.open24.android.R;

public class FeedbackCategoriesActivity extends BaseActivity {


    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackCategoriesActivity.class));
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.page_help);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment fragment = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
        // The fragment is added only on first creation; after recreation the fragment manager
        // already holds the restored one.
        if (fragment == null) {
            fragment = FeedbackGroupsFragment.newInstance();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.content, fragment);
        }
    }

}
