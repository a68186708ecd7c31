/*
 * Declares an operation with action name del, passing blocked to the SingleOperation constructor;
 * its only parameter is the request's login, copied into a JSON object.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DelBlockOperation extends SingleOperation {


    public DelBlockOperation() {
        super("blocked");
    }

    @Override
    public String getActionName() {
        return "del";
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params;
        try {
            params = new JSONObject();
            params.put("login", getRequest().getString("login"));
        } catch (JSONException e) {
            // A JSONException from put yields null instead of the object.
            return null;
        }

        return params;
    }
}
