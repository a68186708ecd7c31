/*
 * Gets a pay/up invoice for a #count key, parsed like the coin invoice.
 */
package ru.quavinia.android.operations.pay;

public class GetUpPayInfoOperation extends GetPayCashInfoOperation {

    public GetUpPayInfoOperation() {
        super("pay/up", "#count");
    }
}
