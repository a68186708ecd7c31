/*
 * Hosts the same UpPositionFragment as UpPositionActivity but extends BaseActivity, so it handles
 * the BillingModule singleton itself: it calls ensureHelper on each resume and dispose on destroy.
 * It also forwards activity results with request code 10001 to the fragment in the content
 * container.
 */
package ru.quavinia.android.ui.raise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.open24.android.R;

public class UpPositionActivityWithHistory extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.up_position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is passed on, and only to whichever fragment is in the content
        // container; other codes go only to super.
        if (requestCode == 10001) {
            Fragment contentFragment = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
            if (contentFragment != null) {
                contentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only when none is present, so recreation keeps the restored one.
        if (getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content) == null) {
            UpPositionFragment f = UpPositionFragment.newInstance();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.content, f);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Crashlytics.log(Log.ERROR, "BillingModule", "Start Up page");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the shared singleton when this screen is destroyed, which pairs with the
        // ensureHelper call in onResume.
        BillingModule.getInstance().dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one and each return from another screen.
        BillingModule.getInstance().ensureHelper();
    }
}
