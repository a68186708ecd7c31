/*
 * Sends pay-info to a payment resource and copies invoice_id, price and money from the answer into
 * the bundle. The public form asks pay/cash for a coin pack; subclasses reuse the parsing for
 * other resources with their own keys.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.ParamsOperation;

/**
 * Issues an invoice for a coin pack ("coins"). The answer carries the invoice id, the price and
 * the user's balance, like the legacy ResultPay.
 */
public class GetPayCashInfoOperation extends ParamsOperation {

    public GetPayCashInfoOperation() {
        this("pay/cash", "#coins");
    }

    protected GetPayCashInfoOperation(String resource, String... keys) {
        super(resource, "pay-info", keys);
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            JSONObject json = (JSONObject) response;
            // invoice_id and price are required and throw when missing, failing the request as an
            // APIException; money falls back to 0.
            result.putString("invoice_id", json.getString("invoice_id"));
            result.putInt("price", json.getInt("price"));
            result.putInt("money", json.optInt("money"));
        } catch (JSONException e) {
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
