/*
 * Builds the one parameter for the "set-settings" API method, in an operation constructed with
 * "settings/email": new_email is copied from the request as a string. A JSONException during
 * building makes buildParams return null.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class SetEmailSettingsOperation extends SingleOperation {

    public SetEmailSettingsOperation() {
        super("settings/email");
    }

    @Override
    public String getApiMethod() {
        return "set-settings";
    }

    @Override
    public JSONObject buildParams() {
        try {
            final JSONObject params = new JSONObject();
            params.put("new_email", getRequest().getString("new_email"));

            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
