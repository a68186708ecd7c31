/*
 * Sends the "videochat-block" command with a body holding only the "contact" value taken from the
 * request. The response is left to SingleOperation because parseResponse is not overridden.
 */
package ru.quavinia.android.operations.videochat;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class VideoChatBlockOperation extends SingleOperation {
    public VideoChatBlockOperation() {
        super("videochat");
    }

    @Override
    public String getCommand() {
        return "videochat-block";
    }

    @Override
    public JSONObject getParams() {
        try {
            JSONObject request = new JSONObject();

            request.put("contact", this.getRequest().getString("contact"));

            return request;
        } catch (JSONException ex) {
            // A JSONException while building the body yields null params, with nothing logged.
            return null;
        }
    }
}
