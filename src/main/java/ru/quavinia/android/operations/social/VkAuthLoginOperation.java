/*
 * Logs in with a token and a numeric user id through the "oauth-vk" API method, in an operation
 * constructed with "login". buildParams copies token as a string and user_id as an int.
 * parseResponse copies cookie, login and muid from the top level of the response into the
 * superclass's Bundle. Any missing key is logged and turned into APIException with code 0.
 */
package ru.quavinia.android.operations.social;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class VkAuthLoginOperation extends SingleOperation {

    public VkAuthLoginOperation() {
        super("login");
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
            // user_id is sent as a JSON number here, while VkRegistrationOperation sends the same
            // key as a string.
            params.put("user_id", getRequest().getInt("user_id"));
            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
