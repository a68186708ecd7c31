/*
 * Replaces the text of one chat message, identified by its muid, via "messages/chat" with method
 * "message-edit", and hands back the server's resulting text or read time.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public final class ChatMessageEditOperation extends SingleOperation {

    public ChatMessageEditOperation() {
        super("messages/chat");
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle result = super.parseResponse(response);

        try {
            JSONObject jsonResponse = (JSONObject) response;

            // Parse all the returned data as objects and put them in the Bundle.
            try {
                // The reply normally carries the new "text"; if it does not, "tms_read" is stored
                // instead. A reply with neither throws APIException with code 0, because the
                // fallback's JSONException reaches the outer catch.
                result.putString("text", jsonResponse.getString("text"));
            } catch (JSONException e) {
                result.putString("tms_read", jsonResponse.getString("tms_read"));
            }
            return result;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }

    @Override
    public String getMethodName() {
        return "message-edit";
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject r = new JSONObject();
            // Both the muid and the new text come from the request; a JSONException while building
            // yields null params.
            r.put("muid", getRequest().getLong("muid"));
            r.put("text", getRequest().getString("text"));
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
