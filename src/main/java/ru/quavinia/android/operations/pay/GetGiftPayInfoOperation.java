/*
 * Gets a pay/surprise invoice for login, surprise_id, !only_user and text, parsed like the coin
 * invoice.
 */
package ru.quavinia.android.operations.pay;

public class GetGiftPayInfoOperation extends GetPayCashInfoOperation {

    public GetGiftPayInfoOperation() {
        super("pay/surprise", "login", "surprise_id", "!only_user", "text");
    }
}
