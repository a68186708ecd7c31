/*
 * Requests the get-full-contact action, passing user/profile to the SingleOperation constructor,
 * with login and contact_id from the request as parameters. After the base parseResult builds the
 * result Bundle, the contact field of the JSON response is copied into it under value.
 * buildArrayParams returns null.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public final class GetFullPhoneNumberOperation extends SingleOperation {

    public GetFullPhoneNumberOperation() {
        super("user/profile");
    }

    @Override
    protected Bundle parseResult(Object resultObj) throws CustomRequestException {
        Bundle result = super.parseResult(resultObj);
        // The cast assumes the response is a JSONObject; any other type throws ClassCastException.
        JSONObject json = (JSONObject) resultObj;
        try {

            result.putString("value", json.getString("contact"));
        }catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // A response without a readable contact field is reported as an APIException with code
            // 0, not returned as an incomplete Bundle.
            throw new APIException(0, "JSONException");
        }
        return result;
    }

    @Override
    public String getActionName() {
        return "get-full-contact";
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject params = new JSONObject();
            params.put("login",getRequest().getString("login"));
            params.put("contact_id",getRequest().getInt("contact_id"));
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONArray buildArrayParams() {
        return null;
    }
}
