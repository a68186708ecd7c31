/*
 * Reports a failed purchase for pay/surprise with the broken-purchase request unchanged.
 */
package ru.quavinia.android.operations.pay;

public class BuyGiftBrokenOperation extends BuyCoinsBrokenOperation {

    public BuyGiftBrokenOperation() {
        super("pay/surprise");
    }
}
