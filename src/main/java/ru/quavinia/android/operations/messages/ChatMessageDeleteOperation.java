/*
 * Deletes one chat message by its muid through "messages/chat" with method "message-delete", and
 * returns the server's "tms_read" value when the reply has one.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public final class ChatMessageDeleteOperation extends SingleOperation {

    public ChatMessageDeleteOperation() {
        super("messages/chat");
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle result = super.parseResponse(response);

        JSONObject jsonResponse = (JSONObject) response;

        // Parse all the returned data as objects and put them in the Bundle.
        try {
            // A reply without "tms_read" is not an error; the Bundle then holds only what the
            // superclass put in it.
            result.putString("tms_read", jsonResponse.getString("tms_read"));
        } catch (JSONException e) {
            // Empty
        }
        return result;
    }

    @Override
    public String getMethodName() {
        return "message-delete";
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject r = new JSONObject();
            // The muid is read as a long from the request and sent as a number; a JSONException
            // here yields null params.
            r.put("muid", getRequest().getLong("muid"));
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
