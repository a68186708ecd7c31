/*
 * Loads one page of the gallery resource, sending page as a number, and turns the answer into
 * parcelable lists in the result Bundle. photos is always set on success. filters is set only when
 * the server sends a filters array, so a missing key means no filters were sent, not an empty
 * list. A missing required field becomes APIException with code 0.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Entity;
import ru.quavinia.android.object.PhotoGallery;

/**
 * One page ("page", from 0) of the paid photo gallery strip, as "photos" (PhotoGallery), and the
 * filters a photo pushed later must match, as "filters" (Entity key/value pairs from the
 * server's "filters" list).
 */
public class GetGalleryOperation extends ParamsOperation {

    public GetGalleryOperation() {
        // The null action is handed on unchanged as the method name.
        super("gallery", null, "#page");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            JSONObject json = (JSONObject) response;
            JSONArray items = json.getJSONArray("photos");
            ArrayList<PhotoGallery> photos = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // id and login are required for every photo; either avatar size may be missing and
                // is then null.
                photos.add(new PhotoGallery(item.getLong("id"), item.getString("login"),
                        item.optString("avatar_100", null), item.optString("avatar_180", null)));
            }
            result.putParcelableArrayList("photos", photos);

            JSONArray filterJson = json.optJSONArray("filters");
            if (filterJson != null) {
                ArrayList<Entity> filters = new ArrayList<>();
                for (int i = 0; i < filterJson.length(); i++) {
                    JSONObject filter = filterJson.getJSONObject(i);
                    // Each filter needs both key and value; one incomplete entry fails the whole
                    // page.
                    filters.add(new Entity(filter.getString("key"), filter.getString("value")));
                }
                result.putParcelableArrayList("filters", filters);
            }
        } catch (JSONException e) {
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
