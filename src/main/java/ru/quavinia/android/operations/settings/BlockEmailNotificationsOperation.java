/*
 * Builds the single parameter for the "block-email" API method, in an operation constructed with
 * "settings/notify": the request's block_email boolean is copied under the same key. A
 * JSONException while building makes buildParams return null instead of throwing.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class BlockEmailNotificationsOperation extends SingleOperation {

    public BlockEmailNotificationsOperation() {
        super("settings/notify");
    }

    @Override
    public String getApiMethod() {
        return "block-email";
    }

    @Override
    public JSONObject buildParams() {
        try {
            final JSONObject params = new JSONObject();
            params.put("block_email", getRequest().getBoolean("block_email"));

            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
