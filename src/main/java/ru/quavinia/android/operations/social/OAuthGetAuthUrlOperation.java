/*
 * Requests an authorization URL for a social service. buildParams sends the service name and a
 * mobile flag from the request. parseResponse copies auth_url and muid from the top level of the
 * response into the Bundle from the superclass. Unlike the settings readers, a missing key is not
 * swallowed: it is logged and rethrown as APIException with code 0.
 */
package ru.quavinia.android.operations.social;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class OAuthGetAuthUrlOperation extends SingleOperation {

    public OAuthGetAuthUrlOperation() {
        super("registration");
    }

    @Override
    protected Bundle parseResponse(Object responseBody) throws CustomRequestException {
        Bundle responseData = super.parseResponse(responseBody);

        try {
            final JSONObject data = (JSONObject) responseBody;

            responseData.putString("auth_url", data.getString("auth_url"));
            responseData.putString("muid", data.getString("muid"));

            return responseData;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // The caller receives this error instead of a bundle lacking auth_url or muid.
            throw new APIException(0, "JSONException");
        }
    }

    @Override
    public String getApiMethod() {
        return "OAuthGetAuthUrl";
    }

    @Override
    public JSONObject buildParams() {
        try {
            final JSONObject params = new JSONObject();
            params.put("service", getRequest().getString("service"));
            params.put("mobile", getRequest().getBoolean("mobile"));

            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
