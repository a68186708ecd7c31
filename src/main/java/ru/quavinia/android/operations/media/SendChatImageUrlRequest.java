/*
 * Asks the server to post an image found at a URL into a chat and parses the resulting message.
 * The static putMessage is shared with the file-upload variant, so both return the same "message"
 * shape.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Message;
import ru.quavinia.android.operations.ParamsOperation;

/**
 * Sends the picture at "photo_file_url" to the chat with "contact". The chat message the server
 * made of it comes back as "message".
 */
public class SendChatImageUrlRequest extends ParamsOperation {

    public SendChatImageUrlRequest() {
        super("messages/chat", "send-image-by-url", "contact", "photo_file_url");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        return putMessage(super.processResponse(response), response, getRequest().getString("contact"));
    }

    /**
     * Package-private so SendChatImageRequest can reuse it; it adds to the given bundle and
     * returns that same bundle.
     */
    static Bundle putMessage(Bundle result, Object response, String contact) throws APIException {
        try {
            JSONObject json = ((JSONObject) response).getJSONObject("message");
            // tms_read is null and the read flag false when the key is absent. The last flag is
            // true only when receiver equals the chat contact. Missing muid, text, tms_send or
            // receiver fails with APIException.
            result.putParcelable("message", new Message(
                    json.getLong("muid"),
                    json.getString("text"),
                    json.getString("tms_send"),
                    json.has("tms_read") ? json.getString("tms_read") : null,
                    json.has("tms_read"),
                    json.getString("receiver").equals(contact)));
            return result;
        } catch (JSONException e) {
            throw new APIException(0, "JSONException");
        }
    }
}
