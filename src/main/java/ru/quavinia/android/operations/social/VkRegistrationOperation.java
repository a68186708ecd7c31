/*
 * Registers through the same "oauth-vk" API method as VkAuthLoginOperation, in an operation
 * constructed with "registration", sending token, user_id and email from the request. The response
 * handling matches VkAuthLoginOperation. cookie, login and muid are copied into the Bundle from
 * the superclass, and a missing key is logged and rethrown as APIException with code 0.
 */
package ru.quavinia.android.operations.social;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class VkRegistrationOperation extends SingleOperation {

    public VkRegistrationOperation() {
        super("registration");
    }

    @Override
    protected Bundle parseResponse(Object responseBody) throws CustomRequestException {
        Bundle responseData = super.parseResponse(responseBody);

        try {
            final JSONObject data = (JSONObject) responseBody;

            responseData.putString("cookie", data.getString("cookie"));
            responseData.putString("login", data.getString("login"));
            responseData.putString("muid", data.getString("muid"));

            return responseData;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }

    @Override
    public String getApiMethod() {
        return "oauth-vk";
    }

    @Override
    public JSONObject buildParams() {
        try {
            final JSONObject params = new JSONObject();
            params.put("token", getRequest().getString("token"));
            // user_id is read as a string and sent as a JSON string, so it goes out as "12345"
            // rather than 12345.
            params.put("user_id", getRequest().getString("user_id"));
            // All three keys are put unconditionally, so email is part of every parameter object
            // built here.
            params.put("email", getRequest().getString("email"));
            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
