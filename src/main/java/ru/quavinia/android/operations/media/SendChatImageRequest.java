/*
 * Uploads a picture into a chat. The service path goes to UploadOperation, the method name and
 * form params come from the overrides here, and the answer is parsed by
 * SendChatImageUrlRequest.putMessage.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the local picture "file" to the chat with "contact"; the answer is the new chat
 * message, as for SendChatImageUrlRequest.
 */
public class SendChatImageRequest extends UploadOperation {

    public SendChatImageRequest() {
        super("messages/chat");
    }

    @Override
    public String getMethodName() {
        return "send-image";
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject params = new JSONObject();
            params.put("file_name", "file_name");
            // "contact" is read here for the form and again in processResponse, where the answer's
            // receiver is compared with it.
            params.put("contact", getRequest().getString("contact"));
            return params;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        // Reusing putMessage gives the same "message" result and the same APIException on
        // malformed answers as the URL variant.
        return SendChatImageUrlRequest.putMessage(super.processResponse(response), response,
                getRequest().getString("contact"));
    }
}
