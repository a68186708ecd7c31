/*
 * Builds the parameters for the operation constructed with "settings/password" by copying the
 * request's new_password and old_password strings under the same keys. A JSONException while
 * building yields null rather than an exception.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class ChangePasswordOperation extends SingleOperation {

    public ChangePasswordOperation() {
        super("settings/password");
    }

    @Override
    public JSONObject buildParams() {
        try {
            final JSONObject params = new JSONObject();
            params.put("new_password", getRequest().getString("new_password"));
            params.put("old_password", getRequest().getString("old_password"));
            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
