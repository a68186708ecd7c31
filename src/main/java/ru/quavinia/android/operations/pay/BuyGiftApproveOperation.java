/*
 * Approves a store purchase against pay/surprise, reusing the approve request and result parsing.
 */
package ru.quavinia.android.operations.pay;

public class BuyGiftApproveOperation extends BuyCoinsApproveOperation {

    public BuyGiftApproveOperation() {
        super("pay/surprise");
    }
}
