/*
 * Asks the server to fetch a photo from a URL into a user album, using the "user/photos" endpoint
 * with method "upload-photo-by-url". buildParams copies the album, login and description from the
 * request and merges extra key-value pairs, and parseResponse adds the avatar URL when the photo
 * became the avatar.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class UploadPhotoByUrlRequest extends SingleOperation {

    public UploadPhotoByUrlRequest() {
        super("user/photos");
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        // When "is_avatar" is true, the 180-size avatar URL is returned under "avatar"; a missing
        // flag or URL leaves the Bundle as the superclass built it.
        Bundle result = super.parseResponse(response);
        JSONObject jsonResponse = (JSONObject) response;
        try {
            if (jsonResponse.getBoolean("is_avatar"))
                result.putString("avatar", jsonResponse.getString("avatar_180"));
        } catch (JSONException ignore) {
        }
        return result;
    }

    @Override
    public String getMethodName() {
        return "upload-photo-by-url";
    }

    @Override
    public JSONObject buildParams() {
        try {
            Request r = getRequest();
            JSONObject result = new JSONObject();
            result.put("album_id", r.getString("album_id"));
            result.put("file_name", "file_name");
            result.put("login", r.getString("login"));
            result.put("description", r.getString("description"));
            // Entries decoded from the "additional" JSON overwrite same-named keys set above.
            // photo_file_url is written afterwards, so it always keeps the request's value. Any
            // JSONException makes the method return null.
            String additional = r.getString("additional");
            Map<String, String> map = JsonHelper.jsonToMap(additional);
            for (Map.Entry<String, String> e : map.entrySet())
                result.put(e.getKey(), e.getValue());
            result.put("photo_file_url", r.getString("photo_file_url"));

            return result;
        } catch (JSONException ignore) {
        }
        return null;
    }
}
