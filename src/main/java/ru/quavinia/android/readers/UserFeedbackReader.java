/*
 * Builds a UserFeedback from one JSON object, reading the optional text fields as null when they
 * are missing or null.
 */
package ru.quavinia.android.readers;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.UserFeedback;

/**
 * Reads one entry of feedback:my-feedback: {"id", "category_name", "text", "in_progress"}. id is
 * required; a missing or null in_progress means the request is still queued.
 */
public class UserFeedbackReader {
    public UserFeedback read(JSONObject jsonObject) throws JSONException {
        long id = jsonObject.getLong("id");
        String categoryName = jsonObject.isNull("category_name") ? null : jsonObject.getString("category_name");
        String text = jsonObject.isNull("text") ? null : jsonObject.getString("text");
        // The isNull test comes first, so getBoolean runs only when a value exists; a value that
        // is neither a boolean nor the text true or false still throws JSONException.
        boolean inProgress = !jsonObject.isNull("in_progress") && jsonObject.getBoolean("in_progress");
        return new UserFeedback(id, categoryName, text, inProgress);
    }
}
