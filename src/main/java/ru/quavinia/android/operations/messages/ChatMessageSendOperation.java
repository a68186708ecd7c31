/*
 * Sends a text message to a contact through "messages/chat" with method "message-send" and returns
 * the created message as a Message parcelable. buildParams sends the contact and text taken from
 * the request. parseMessage later compares the reply's receiver against that same contact.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Message;
import ru.quavinia.android.operations.SingleOperation;

public final class ChatMessageSendOperation extends SingleOperation {

    public ChatMessageSendOperation() {
        super("messages/chat");
    }

    /**
     * Builds a Message from the muid, text and send time. When the reply has no read time,
     * tms_read is passed as null and the following flag as false. The last flag is true when the
     * receiver equals the request's "contact", and any other missing field throws JSONException.
     */
    private Message parseMessage(JSONObject jsonResponse) throws JSONException {

        return new Message(
                jsonResponse.getLong("muid"),
                jsonResponse.getString("text"),
                jsonResponse.getString("tms_send"),
                jsonResponse.has("tms_read") ? jsonResponse.getString("tms_read") : null,
                jsonResponse.has("tms_read"),
                jsonResponse.getString("receiver").equals(getRequest().getString("contact"))
        );
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle result = super.parseResponse(response);

        try {
            JSONObject jsonResponse = (JSONObject) response;

            // Parse all the returned data as objects and put them in the Bundle.
            JSONObject messages = jsonResponse.getJSONObject("message");

            // The single message is stored under the plural key "messages"; a reply without a
            // "message" object ends in APIException with code 0.
            result.putParcelable("messages", parseMessage(messages));

            return result;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }

    @Override
    public String getMethodName() {
        return "message-send";
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject r = new JSONObject();
            r.put("contact", getRequest().getString("contact"));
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
