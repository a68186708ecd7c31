/*
 * Calls pay/super with no action and passes the remaining VIP time on only when the server sends
 * one.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

import ru.quavinia.android.operations.ParamsOperation;

/**
 * Seconds of VIP left in "interval"; without VIP the answer has no interval and neither has the
 * bundle.
 */
public class GetVipInfoOperation extends ParamsOperation {

    public GetVipInfoOperation() {
        super("pay/super", null);
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        JSONObject json = (JSONObject) response;
        // These checks keep interval out of the bundle when it is absent or JSON null, so callers
        // must test containsKey rather than read a default of 0.
        if (json.has("interval") && !json.isNull("interval")) {
            result.putInt("interval", json.optInt("interval"));
        }
        return result;
    }
}
