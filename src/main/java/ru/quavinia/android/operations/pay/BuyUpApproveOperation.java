/*
 * Approves a store purchase against pay/up, reusing the approve request and result parsing.
 */
package ru.quavinia.android.operations.pay;

public class BuyUpApproveOperation extends BuyCoinsApproveOperation {

    public BuyUpApproveOperation() {
        super("pay/up");
    }
}
