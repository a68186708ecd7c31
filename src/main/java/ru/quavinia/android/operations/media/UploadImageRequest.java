/*
 * Uploads a photo. UploadOperation gets the "user/photos" path, getMethodName names
 * "upload-photo", and buildParams fills the form fields from the request bundle.
 */
package ru.quavinia.android.operations.media;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the local photo "file" into the album "album_id" of "login", with its description and
 * the comment, rating and avatar choices.
 */
public class UploadImageRequest extends UploadOperation {

    public UploadImageRequest() {
        super("user/photos");
    }

    @Override
    public String getMethodName() {
        return "upload-photo";
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject params = new JSONObject();
            params.put("file_name", "file_name");
            params.put("login", getRequest().getString("login"));
            params.put("album_id", getRequest().getString("album_id"));
            // A missing login, album_id or description makes getString return null, and put with
            // null leaves that field out of the form.
            params.put("description", getRequest().getString("description"));
            // Bundle.getBoolean yields false for flags the request does not set, so unset choices
            // are sent as false.
            params.put("block_comments", getRequest().getBoolean("block_comments"));
            params.put("block_rate", getRequest().getBoolean("block_rate"));
            params.put("set_default", getRequest().getBoolean("set_default"));
            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
