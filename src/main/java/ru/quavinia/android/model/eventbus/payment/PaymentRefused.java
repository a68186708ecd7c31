/*
 * Event that pairs the store's result with the purchase it concerns. Both fields are final and set
 * once by the constructor.
 */
package ru.quavinia.android.model.eventbus.payment;

import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * Posted when a store purchase failed, with the store result and the purchase, if any.
 */
public class PaymentRefused {

    /**
     * Public and final, so subscribers read the fields directly and cannot change them.
     */
    public final IabResult result;
    public final Purchase purchase;

    public PaymentRefused(IabResult result, Purchase purchase) {
        this.result = result;
        this.purchase = purchase;
    }
}
