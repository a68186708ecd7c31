/*
 * Event that hands a consumed store purchase to subscribers; it carries only one final, public
 * reference.
 */
package ru.quavinia.android.model.eventbus.payment;

import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * Posted when a store purchase has been consumed.
 */
public class PaymentConsumed {

    public final Purchase purchase;

    public PaymentConsumed(Purchase purchase) {
        this.purchase = purchase;
    }
}
