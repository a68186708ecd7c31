/*
 * Marks the conversation with one contact as read via "messages/chat" with method
 * "set-messages-readed", sending only the contact from the request and returning the superclass's
 * Bundle unchanged.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public final class ChatSetMessagesReadedOperation extends SingleOperation {

    public ChatSetMessagesReadedOperation() {
        super("messages/chat");
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle result = super.parseResponse(response);

        return result;
    }

    @Override
    public String getMethodName() {
        return "set-messages-readed";
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject r = new JSONObject();
            // Only the contact is sent; a JSONException while building makes the params null.
            r.put("contact", getRequest().getString("contact"));
            return r;
        } catch (JSONException ignore) {
        }
        return null;
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }
}
