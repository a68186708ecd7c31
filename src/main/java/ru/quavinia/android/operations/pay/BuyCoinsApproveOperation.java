/*
 * Sends the android-pay-invoice action with invoice_id, receipt_data and receipt_sign to pay/cash,
 * or to the resource a subclass passes in, and copies the server's result flag into the bundle.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

import ru.quavinia.android.operations.ParamsOperation;

/**
 * Hands a store purchase (receipt and signature) to the server for the invoice it was made for.
 * "result" is true once the server has credited it, so the purchase may be consumed.
 */
public class BuyCoinsApproveOperation extends ParamsOperation {

    public BuyCoinsApproveOperation() {
        this("pay/cash");
    }

    protected BuyCoinsApproveOperation(String resource) {
        super(resource, "android-pay-invoice", "invoice_id", "receipt_data", "receipt_sign");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        // optBoolean yields false when result is missing or not a boolean, so an unclear answer
        // reads as not credited.
        result.putBoolean("result", ((JSONObject) response).optBoolean("result"));
        return result;
    }
}
