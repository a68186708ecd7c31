/*
 * Sends pay-invoice with an invoice_id to pay/up; only base response handling applies.
 */
package ru.quavinia.android.operations.pay;

import ru.quavinia.android.operations.ParamsOperation;

public class UpPayOperation extends ParamsOperation {

    public UpPayOperation() {
        super("pay/up", "pay-invoice", "invoice_id");
    }
}
