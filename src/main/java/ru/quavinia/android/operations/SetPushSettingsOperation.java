/*
 * Builds push-settings params from the listed request keys, text and boolean, then always adds the
 * fixed push_type and push_app values.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes or unsubscribes the push token ("push_action") and saves the push settings, for the
 * same push type and app as GetPushSettingsOperation.
 */
public class SetPushSettingsOperation extends ParamsOperation {

    public SetPushSettingsOperation() {
        super("settings/notify", "set-push-settings", "push_token", "push_action", "push_message",
                "push_comment_photo", "push_surprise", "!push_peoples", "!push_visitors",
                "!push_birthday", "!push_site_bonus", "!push_site_gift");
    }

    @Override
    public JSONObject getParams() {
        JSONObject params = super.getParams();
        try {
            // The extras are added only when the base built params; a null from a failed put is
            // returned as is. A failure while adding them is ignored, and the params built so far
            // are returned.
            if (params != null) {
                params.put("push_type", "fcm");
                params.put("push_app", "ru.open24.android");
            }
        } catch (JSONException ignore) {
        }
        return params;
    }
}
