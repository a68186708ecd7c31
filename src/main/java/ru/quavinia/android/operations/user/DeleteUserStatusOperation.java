/*
 * Declares the status-delete operation, passing user/profile to the SingleOperation constructor;
 * its parameters are the request's login and id, both read with getString.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DeleteUserStatusOperation extends SingleOperation {

    public DeleteUserStatusOperation() {
        super("user/profile");
    }

    @Override
    public String getActionName() {
        return "status-delete";
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("login", getRequest().getString("login"));
            params.put("id", getRequest().getString("id"));
        } catch (JSONException e) {
            // On JSONException the stack trace is printed and null is returned, so no half-built
            // parameters are handed on.
            e.printStackTrace();
            return null;
        }
        return params;
    }
}
