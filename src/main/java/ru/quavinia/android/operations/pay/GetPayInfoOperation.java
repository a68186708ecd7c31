/*
 * Sends the price action to pay with a thing_name and returns the answer's price as an int under
 * price.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.ParamsOperation;

/**
 * Price in coins of one paid thing ("thing_name": super7, up3, gallery5, ...).
 */
public class GetPayInfoOperation extends ParamsOperation {

    public GetPayInfoOperation() {
        super("pay", "price", "thing_name");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            // A missing or non-numeric price throws JSONException, reported as APIException, so
            // callers never receive a default price.
            result.putInt("price", ((JSONObject) response).getInt("price"));
        } catch (JSONException e) {
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
