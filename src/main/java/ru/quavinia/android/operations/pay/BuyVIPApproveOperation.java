/*
 * Approves a store purchase against pay/super, reusing the approve request and result parsing.
 */
package ru.quavinia.android.operations.pay;

public class BuyVIPApproveOperation extends BuyCoinsApproveOperation {

    public BuyVIPApproveOperation() {
        super("pay/super");
    }
}
