/*
 * Sends the "videochat-support" command with a single boolean "videochat_support" taken from the
 * request. The constructor and response handling follow the other videochat operations through
 * SingleOperation.
 */
package ru.quavinia.android.operations.videochat;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class VideoChatSupportOperation extends SingleOperation {
    public VideoChatSupportOperation() {
        super("videochat");
    }

    @Override
    public String getCommand() {
        return "videochat-support";
    }

    @Override
    public JSONObject getParams() {
        try {
            JSONObject request = new JSONObject();

            // The boolean is copied as is; getParams returns null only if building the JSON fails.
            request.put("videochat_support", this.getRequest().getBoolean("videochat_support"));

            return request;
        } catch (JSONException ex) {
            return null;
        }
    }
}
