/*
 * Fetches store inventory for a list of SKUs through the billing helper and wraps the blocking
 * query in an RxJava Single. The BillingModule given to the first getInstance call is kept for the
 * process's singleton.
 */
package ru.quavinia.android.repository;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import java.util.List;

import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.Inventory;

import ru.quavinia.android.billing.BillingModule;

public class PayRepository {
    private BillingModule billingModule;

    private static PayRepository instance;

    private PayRepository(BillingModule billingModule) {
        this.billingModule = billingModule;
    }

    public static PayRepository getInstance(BillingModule billingModule) {
        if (instance == null) {
            instance = new PayRepository(billingModule);
        }

        return instance;
    }

    public Single<Inventory> getInventory(List<String> skuList) {
        // Single.create defers the query until subscription; no scheduler is set here, so the
        // query blocks whichever thread subscribes.
        return Single.create((SingleOnSubscribe<Inventory>) emitter -> {
            try {
                // The helper is fetched from billingModule at subscription time rather than at
                // creation.
                emitter.onSuccess(
                        billingModule
                                .getHelper()
                                .queryInventory(true, skuList)
                );
            } catch (IabException e) {
                // The error is emitted only if the subscriber is still attached; a disposed Single
                // drops the IabException.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }
}
