/*
 * Sends up-now with a code to pay/up and copies success, msg and confirm into the bundle.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

import ru.quavinia.android.operations.ParamsOperation;

/**
 * Raises the profile for free with the "code" from a mail link. The answer has "success" and a
 * message to show ("msg"), or a "confirm" text offering the paid raise instead.
 */
public class UserFreePageUpOperation extends ParamsOperation {

    public UserFreePageUpOperation() {
        super("pay/up", "up-now", "code");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        JSONObject json = (JSONObject) response;
        // success defaults to false when missing; msg and confirm are put only when present and
        // not null, so either may be absent and callers should check containsKey.
        result.putBoolean("success", json.optBoolean("success"));
        if (!json.isNull("msg")) result.putString("msg", json.optString("msg"));
        if (!json.isNull("confirm")) result.putString("confirm", json.optString("confirm"));
        return result;
    }
}
