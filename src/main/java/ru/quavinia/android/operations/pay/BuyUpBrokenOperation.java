/*
 * Reports a failed purchase for pay/up with the broken-purchase request unchanged.
 */
package ru.quavinia.android.operations.pay;

public class BuyUpBrokenOperation extends BuyCoinsBrokenOperation {

    public BuyUpBrokenOperation() {
        super("pay/up");
    }
}
