/*
 * Sends "videochat-unblock" with the request's "contact" value, the counterpart of the block
 * operation with the same body. The response goes through SingleOperation unchanged.
 */
package ru.quavinia.android.operations.videochat;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class VideoChatUnblockOperation extends SingleOperation {
    public VideoChatUnblockOperation() {
        super("videochat");
    }

    @Override
    public String getCommand() {
        return "videochat-unblock";
    }

    @Override
    public JSONObject getParams() {
        try {
            JSONObject request = new JSONObject();

            request.put("contact", this.getRequest().getString("contact"));

            return request;
        } catch (JSONException ex) {
            // JSONException leads to null params rather than a thrown error.
            return null;
        }
    }
}
