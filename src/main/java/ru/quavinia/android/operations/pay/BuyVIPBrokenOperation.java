/*
 * Reports a failed purchase for pay/super with the broken-purchase request unchanged.
 */
package ru.quavinia.android.operations.pay;

public class BuyVIPBrokenOperation extends BuyCoinsBrokenOperation {

    public BuyVIPBrokenOperation() {
        super("pay/super");
    }
}
