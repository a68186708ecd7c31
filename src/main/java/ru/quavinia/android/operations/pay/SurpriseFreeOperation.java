/*
 * Sends pay-free to pay/surprise with surprise_id, login, text and !only_user; no response fields
 * are read here.
 */
package ru.quavinia.android.operations.pay;

import ru.quavinia.android.operations.ParamsOperation;

public class SurpriseFreeOperation extends ParamsOperation {

    public SurpriseFreeOperation() {
        super("pay/surprise", "pay-free", "surprise_id", "login", "text", "!only_user");
    }
}
