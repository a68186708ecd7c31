/*
 * Builds the JSON body for a "feedback" upload sent with the "send" action. The message and
 * category id come from the request. The uname, email and json_info fields are added only when the
 * request has them.
 */
package ru.quavinia.android.service;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.media.UploadOperation;

class SendFeedbackWithAttachOperation extends UploadOperation {
    public SendFeedbackWithAttachOperation() {
        super("feedback");
    }

    @Override
    public String getAction() {
        return "send";
    }

    @Override
    public JSONObject buildJsonBody() {
        JSONObject rootObject;
        try {
            rootObject = new JSONObject();
            // The file_name field holds the literal text "file_name", not a name read from the
            // request.
            rootObject.put("file_name", "file_name");

            rootObject.put("message", getRequest().getString("message"));
            rootObject.put("category_id", getRequest().getString("category_id"));

            if (getRequest().contains("json_info")) {
                rootObject.put("json_info", getRequest().getString("json_info"));
            }

            if (getRequest().contains("uname")) {
                rootObject.put("uname", getRequest().getString("uname"));
            }

            if (getRequest().contains("email")) {
                rootObject.put("email", getRequest().getString("email"));
            }

        } catch (JSONException e) {
            // A failed put yields a null body instead of a partial object, so callers must handle
            // null.
            rootObject = null;
        }

        return rootObject;
    }
}
