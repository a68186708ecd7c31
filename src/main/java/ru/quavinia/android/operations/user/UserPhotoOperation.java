/*
 * Requests one photo from user/photo by owner "login" and "photo_id", with with_likes set to
 * false, and maps the returned "photo" object onto a UserPhoto stored under "photo". Each
 * UserPhoto property is filled from a fixed response key, read in parseResponse. A missing
 * required key ends in an APIException rather than a partial result.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.UserPhoto;
import ru.quavinia.android.operations.SingleOperation;

public class UserPhotoOperation extends SingleOperation {

    public UserPhotoOperation() {
        super("user/photo");
    }

    @Override
    protected Bundle parseResponse(Object obj) throws CustomRequestException {
        Bundle bundle = super.parseResponse(obj);
        try {
            JSONObject result = (JSONObject) obj;
            JSONObject jsonPhoto = result.getJSONObject("photo");

            // likes, photo_description, is_comments, allow_rate, photo_big and photo_180 are
            // required. getLong, getString or getBoolean throws if any of them is absent, which
            // leads to the APIException below.
            long timestamp = jsonPhoto.getLong("likes");
            String thumbnailUrl = jsonPhoto.getString("photo_description");
            // comments_count is optional: absent or JSON null gives 0, and otherwise its long
            // value becomes the file size.
            long fileSize = jsonPhoto.has("comments_count") &&
                    !jsonPhoto.isNull("comments_count") ?
                    jsonPhoto.getLong("comments_count") : 0;
            boolean isCover = jsonPhoto.getBoolean("is_comments");
            boolean isApproved = jsonPhoto.getBoolean("allow_rate");
            String caption = jsonPhoto.getString("photo_big");
            boolean moderated = jsonPhoto.has("i_like") && jsonPhoto.getBoolean("i_like");
            // This flag is true only when "moderated" is present, not null and true. A JSON null
            // counts as false instead of making getBoolean fail.
            boolean deleted = jsonPhoto.has("moderated") &&
                    !jsonPhoto.isNull("moderated") &&
                    jsonPhoto.getBoolean("moderated");
            String description = jsonPhoto.getString("photo_180");

            UserPhoto photo = new UserPhoto();
            photo.setTimestamp(timestamp);
            photo.setCover(isCover);
            photo.setApproved(isApproved);
            photo.setFileSize(fileSize);
            photo.setThumbnailUrl(thumbnailUrl);
            photo.setModerated(moderated);
            photo.setCaption(caption);
            photo.setDeleted(deleted);
            photo.setDescription(description);

            bundle.putParcelable("photo", photo);

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // Any JSON error is reported as an APIException with code 0, so no "photo" entry is
            // ever returned half-filled.
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject params = new JSONObject();

            params.put("login", getRequest().getString("login"));
            params.put("photo_id", getRequest().getLong("photo_id"));
            // with_likes is sent as false on every call.
            params.put("with_likes", false);
            return params;
        } catch (JSONException e) {}

        return null;
    }
}
