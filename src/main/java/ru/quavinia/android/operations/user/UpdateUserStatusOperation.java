/*
 * Sends the "status-update" action on user/profile with the request's "login" and "status"
 * strings. On reply it copies the response's "id", when present, into the bundle built by the base
 * class.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

/**
 * Изменения статуса пользователя
 */
public class UpdateUserStatusOperation extends SingleOperation {

    public UpdateUserStatusOperation() {
        super("user/profile");
    }

    @Override
    protected Bundle parseResponse(Object obj) throws CustomRequestException {
        Bundle bundle = super.parseResponse(obj);
        try {
            JSONObject result = (JSONObject) obj;

            if (result.has("id")) {
                bundle.putString("id", result.getString("id"));
            }

        } catch (JSONException e) {
            // A failure while reading "id" is only logged, so the caller still receives the base
            // bundle, just without an id.
            Log.e("SAVE_STATUS", e.getMessage());
        }

        return bundle;
    }

    @Override
    public String getActionName() {
        return "status-update";
    }

    @Override
    public JSONObject buildParams() {

        try {
            JSONObject params = new JSONObject();

            params.put("login", getRequest().getString("login"));
            params.put("status", getRequest().getString("status"));

            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null here means building the parameters failed with a JSONException, which was printed
        // above.
        return null;
    }
}
