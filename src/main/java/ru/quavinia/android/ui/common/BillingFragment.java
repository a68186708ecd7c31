package ru.quavinia.android.ui.common;

import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.onepf.oms.OpenIabHelper;

import ru.quavinia.android.billing.BillingModule;

/**
 * onStart() and onStop() must stay paired. One subscribes this fragment to the BillingModule singleton; the
 * other unsubscribes it and disposes the module.
 */
public abstract class BillingFragment extends ProgressFragment implements BillingModule.BillingUpdatesListener {

    @Override
    public void onStop() {
        super.onStop();
        BillingModule.getInstance().unsubscribe(this);
        BillingModule.getInstance().dispose();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The helper is ensured first, then the subscription is made, and only then is the
        // inventory check run.
        BillingModule.getInstance().ensureHelper();
        BillingModule.getInstance().subscribe(this);
        BillingModule.getInstance().runInventoryCheck();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10001){
            Crashlytics.log(Log.ERROR, "BillingFragment", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            // With no helper, the result is dropped after being logged.
            if (BillingModule.getInstance().getHelper() == null) return;
            if (!BillingModule.getInstance().getHelper().handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Crashlytics.log(Log.ERROR, "BillingFragment", "onActivityResult handled by IABUtil.");
            }
        }
    }

    public boolean isBillingSetupFinished() {
        OpenIabHelper helper = BillingModule.getInstance().getHelper();
        return helper != null && helper.setupSuccessful();
    }

    /**
     * After a successful purchase BillingModule approves it on the server and consumes it
     * (onPurchaseConsumed); without a working billing helper that can no longer happen, so the
     * purchase is reported as failed.
     */
    protected void checkPayment() {
        if (!isBillingSetupFinished()) {
            onPurchaseError();
        }
    }
}
