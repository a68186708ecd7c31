/* Stand-in for OpenIAB's OpenIabHelper (org.onepf.oms), not served by any registry. Billing is a
 * service and this stand-in reaches no store: setup succeeds, the store owns nothing and lists no
 * prices, and every purchase flow ends cancelled by the user, so nothing is ever paid. Only a
 * test's own call to addOwnedPurchase / setSkuPrice (and resetStore) changes what it answers.
 * Results are delivered on the main thread, as after a real store round trip. */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpenIabHelper {

    private static final Map<String, Purchase> OWNED = new ConcurrentHashMap<>();
    private static final Map<String, String> PRICES = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean setupDone;
    private volatile boolean disposed;

    /**
     * Both arguments are ignored; OpenIAB's constructor uses them to pick and bind a store.
     */
    public OpenIabHelper(Context context, Options options) {
    }

    /** For tests: the store reports this purchase as owned until it is consumed. */
    public static void addOwnedPurchase(Purchase purchase) {
        OWNED.put(purchase.getSku(), purchase);
    }

    /** For tests: the store lists this sku at this price. */
    public static void setSkuPrice(String sku, String price) {
        PRICES.put(sku, price);
    }

    /** For tests: back to a store that owns nothing and lists no prices. */
    public static void resetStore() {
        OWNED.clear();
        PRICES.clear();
    }

    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        mainHandler.post(() -> {
            if (!disposed) {
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean setupSuccessful() {
        return setupDone && !disposed;
    }

    /** Whether in-app billing can be used now: it is once setup has succeeded. */
    public boolean isAvailable() {
        return setupSuccessful();
    }

    /**
     * Only flags this helper, where OpenIAB also unbinds from the store's service.
     */
    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    /** Purchase flows finish without an activity, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (!setupSuccessful()) {
            throw new IabException(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."));
        }
        Inventory inventory = new Inventory();
        for (Purchase purchase : OWNED.values()) {
            inventory.addPurchase(purchase);
        }
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                String price = PRICES.get(sku);
                if (price != null) {
                    inventory.addSkuDetails(new SkuDetails(sku, price));
                }
            }
        }
        return inventory;
    }

    public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
        checkSetup();
        mainHandler.post(() -> {
            try {
                listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), queryInventory(false, null));
            } catch (IabException e) {
                listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, e.getMessage()), null);
            }
        });
    }

    /** Ends with "already owned" for an owned sku, otherwise as cancelled by the user. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String developerPayload) {
        // The activity, request code and payload go unused, while OpenIAB opens the store's
        // purchase screen from the activity.
        checkSetup();
        IabResult result = OWNED.containsKey(sku)
                ? new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku)
                : new IabResult(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled the purchase of " + sku);
        mainHandler.post(() -> listener.onIabPurchaseFinished(result, null));
    }

    public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
        checkSetup();
        mainHandler.post(() -> {
            boolean owned = purchase != null && purchase.getSku() != null && OWNED.remove(purchase.getSku()) != null;
            listener.onConsumeFinished(purchase, owned
                    ? new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                    : new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
        });
    }

    private void checkSetup() {
        if (!setupSuccessful()) {
            throw new IllegalStateException("OpenIabHelper is not set up.");
        }
    }

    public static class Options {

        private Options() {
        }

        public static class Builder {

            public Options build() {
                return new Options();
            }
        }
    }
}
