/*
 * Loads chat history with one contact from "messages/chat" and returns it as a list of Message
 * objects sorted by id. buildParams sends the contact and, when it can, "last_tms". parseResponse
 * reads the "messages" object and parses each of its values with parseMessage against the same
 * request. The static parseMessage takes the request explicitly, so it can be called without an
 * operation instance.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Message;
import ru.quavinia.android.operations.SingleOperation;

public final class ChatOperation extends SingleOperation {

    public ChatOperation() {
        super("messages/chat");
    }

    /**
     * The last constructor argument is true when the message's receiver equals the request's
     * "contact"; tms_read is null and the read flag false when the message has no read time.
     */
    public static Message parseMessage(JSONObject jsonResponse, Request request) throws JSONException {

        return new Message(
                jsonResponse.getLong("muid"),
                jsonResponse.getString("text"),
                jsonResponse.getString("tms_send"),
                jsonResponse.has("tms_read") ? jsonResponse.getString("tms_read") : null,
                jsonResponse.has("tms_read"),
                jsonResponse.getString("receiver").equals(request.getString("contact"))
        );
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle result = super.parseResponse(response);

        try {
            JSONObject jsonResponse = (JSONObject) response;

            // Parse all the returned data as objects and put them in the Bundle.
            Object messagesObject = jsonResponse.get("messages");
            // Only a JSON object of messages is read; any other value for "messages" leaves the
            // key absent from the Bundle, while a reply lacking "messages" altogether throws
            // APIException.
            if (messagesObject instanceof JSONObject) {
                JSONObject dataMessages = (JSONObject) messagesObject;
                ArrayList<Message> messages = new ArrayList<>();
                Iterator<String> keys = dataMessages.keys();
                while (keys.hasNext()) {
                    messages.add(parseMessage((JSONObject) dataMessages.get(keys.next()), getRequest()));
                }
                // Ascending by message id
                Collections.sort(messages, new Comparator<Message>() {
                    private int compareMessages(Message a, Message b) {
                        if (b.getId() == a.getId())
                            return 0;
                        return b.getId() < a.getId() ? 1 : -1;
                    }
                    @Override
                    public int compare(Message lhs, Message rhs) {
                        return compareMessages(lhs, rhs);
                    }
                });
                result.putParcelableArrayList("messages", messages);
            }
            return result;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject r = new JSONObject();
            r.put("contact", getRequest().getString("contact"));
            // A JSONException for last_tms only prints a stack trace, and the params are still
            // returned with the contact.
            try {
                r.put("last_tms", getRequest().getString("last_tms"));
            } catch (JSONException ignore) {
                ignore.printStackTrace();
            }
            return r;
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }
}
