/*
 * Builds the parameter object for the operation constructed with "settings/delete". The request's
 * reason is copied unconditionally, and the optional keys reason_text, period, deleted_allow_mail
 * and pid are copied only when the request holds them.
 */
package ru.quavinia.android.operations.settings;

import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DeleteAccountOperation extends SingleOperation {

    public DeleteAccountOperation() {
        super("settings/delete");
    }

    @Override
    public JSONObject buildParams() {
        try {
            final JSONObject params = new JSONObject();
            Request request = getRequest();
            params.put("reason", request.getString("reason"));
            // Only "reason" is always sent. Each other key is added only when the matching
            // request.contains check holds.
            if (request.contains("reason_text")){
                params.put("reason_text",request.getString("reason_text"));
            }
            if (request.contains("period")){
                // period arrives in the request as a string and is sent as a JSON int, so "30"
                // becomes 30. A non-numeric string makes Integer.parseInt throw
                // NumberFormatException, which leaves this method because only JSONException is
                // caught.
                params.put("period", Integer.parseInt(request.getString("period")));
            }
            if (request.contains("deleted_allow_mail")) {
                params.put("deleted_allow_mail",request.getBoolean("deleted_allow_mail"));
            }
            if (request.contains("pid")) {
                params.put("pid", getRequest().getString("pid"));
            }

            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
