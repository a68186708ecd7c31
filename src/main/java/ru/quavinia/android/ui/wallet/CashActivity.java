/*
 * Hosts the coin purchase screen. It inflates a blank layout and adds a BuyCoinsFragment into the
 * content container only when that container is empty, so a recreated activity keeps its restored
 * fragment. It ties the BillingModule singleton to its own lifecycle: ensureHelper runs on every
 * resume and dispose runs on destroy. Results for request code 10001 are logged to Crashlytics and
 * handed to the billing helper's handleActivityResult.
 */
package ru.quavinia.android.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.utils.ActivityUtils;
import ru.open24.android.R;

public class CashActivity extends AppCompatActivity {

    /**
     * Starts the activity from the fragment's context with no extras, so the screen always opens
     * in its default state.
     */
    public static void open(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getContext(), CashActivity.class));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request code of the in-app purchase flow
        if (requestCode == 10001) {
            Crashlytics.log(Log.ERROR, "CashActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            // When the billing module has no helper, the result is dropped without being passed to
            // it.
            if (BillingModule.getInstance().getHelper() == null) return;

            // Pass on the activity result to the helper for handling
            if (!BillingModule.getInstance().getHelper().handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Crashlytics.log(Log.ERROR, "CashActivity", "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        if (getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content) == null) {
            BuyCoinsFragment fragment = BuyCoinsFragment.newInstance();
            ActivityUtils.replaceFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.content, fragment);
        }

    }

    @Override
    protected void onDestroy() {
        BillingModule.getInstance().dispose();
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        BillingModule.getInstance().ensureHelper();
    }

}
