/*
 * Sends pay-invoice with an invoice_id to pay/super; only the base response handling applies.
 */
package ru.quavinia.android.operations.pay;

import ru.quavinia.android.operations.ParamsOperation;

public class BuyVipForCoinsOperation extends ParamsOperation {

    public BuyVipForCoinsOperation() {
        super("pay/super", "pay-invoice", "invoice_id");
    }
}
