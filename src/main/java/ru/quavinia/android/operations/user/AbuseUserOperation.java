/*
 * Declares an operation with action name abuse-user, passing feedback to the SingleOperation
 * constructor. Its parameters copy login, cause_id and message from the request into one JSON
 * object.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class AbuseUserOperation extends SingleOperation {


    public AbuseUserOperation() {
        super("feedback");
    }

    @Override
    public String getActionName() {
        return "abuse-user";
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params;
        try {
            params = new JSONObject();
            params.put("login", getRequest().getString("login"));
            params.put("cause_id", getRequest().getInt("cause_id"));
            params.put("message", getRequest().getString("message"));
        } catch (JSONException e) {
            // Any JSONException from put yields null rather than a partly filled object.
            return null;
        }

        return params;
    }
}
