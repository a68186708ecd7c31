/*
 * Sends pay-broken with the invoice and receipt keys to pay/cash or a subclass's resource, reading
 * no response fields.
 */
package ru.quavinia.android.operations.pay;

import ru.quavinia.android.operations.ParamsOperation;

/**
 * Reports an invoice whose store purchase failed or was cancelled.
 */
public class BuyCoinsBrokenOperation extends ParamsOperation {

    public BuyCoinsBrokenOperation() {
        this("pay/cash");
    }

    protected BuyCoinsBrokenOperation(String resource) {
        super(resource, "pay-broken", "invoice_id", "receipt_data", "receipt_sign");
    }
}
