/*
 * Sends pay-invoice with an invoice_id to pay/surprise; only the base response handling applies.
 */
package ru.quavinia.android.operations.pay;

import ru.quavinia.android.operations.ParamsOperation;

public class SurprisePayOperation extends ParamsOperation {

    public SurprisePayOperation() {
        super("pay/surprise", "pay-invoice", "invoice_id");
    }
}
