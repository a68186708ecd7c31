/*
 * Logs in with an auth key instead of a password, forwarding the optional "back_to"; the reply's
 * "cookie", "login" and "muid" are copied into the result bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

public class QuickAuthOperation extends SingleOperation {
    public QuickAuthOperation() {
        super("login");
    }

    @Override
    public String getMethodName() {
        return "login-by-auth-key";
    }

    @Override
    protected Bundle processResponse(final Object result) throws CustomRequestException {
        Bundle b = super.processResponse(result);
        // All three keys are required; a missing one fails the parse with APIException(0,
        // "JSONException") and no bundle is returned.
        try {
            JSONObject res = (JSONObject) result;
            b.putString("cookie", res.getString("cookie"));
            b.putString("login", res.getString("login"));
            b.putString("muid", res.getString("muid"));
            return b;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }


    @Override
    public JSONObject getParams() {
        try {
            // Each key is added only when the request holds it; a request with neither still sends
            // an empty object, not null as in GetSearchResultOperation.
            JSONObject json = new JSONObject();
            if (getRequest().contains("auth_key")) {
                json.put("auth_key", getRequest().getString("auth_key"));
            }

            if(getRequest().contains("back_to")) {
                json.put("back_to", getRequest().getString("back_to"));
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
