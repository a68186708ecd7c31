/*
 * Sends "videochat-reject" with the contact and the numeric call id from the request, so the
 * server can tell which call is rejected. The reply is parsed by SingleOperation.
 */
package ru.quavinia.android.operations.videochat;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class VideoChatRejectOperation extends SingleOperation {
    public VideoChatRejectOperation() {
        super("videochat");
    }

    @Override
    public String getCommand() {
        return "videochat-reject";
    }

    @Override
    public JSONObject getParams() {
        try {
            JSONObject request = new JSONObject();

            request.put("contact", this.getRequest().getString("contact"));
            // call_id is read and sent as a long; the JSON body carries it as a number, not a
            // string.
            request.put("call_id", this.getRequest().getLong("call_id"));

            return request;
        } catch (JSONException ex) {
            return null;
        }
    }
}
