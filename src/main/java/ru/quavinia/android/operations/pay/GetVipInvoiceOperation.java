/*
 * Gets a pay/super invoice for #days and login_to, parsed like the coin invoice.
 */
package ru.quavinia.android.operations.pay;

public class GetVipInvoiceOperation extends GetPayCashInfoOperation {

    public GetVipInvoiceOperation() {
        super("pay/super", "#days", "login_to");
    }
}
