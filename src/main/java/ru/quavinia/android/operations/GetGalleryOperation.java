package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Entity;
import ru.quavinia.android.object.PhotoGallery;

/**
 * One page ("page", from 0) of the paid photo gallery strip, as "photos" (PhotoGallery), and the
 * filters a photo pushed later must match, as "filters" (Entity key/value pairs from the
 * server's "filters" object).
 */
public class GetGalleryOperation extends ParamsOperation {

    public GetGalleryOperation() {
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
                photos.add(new PhotoGallery(item.getLong("id"), item.getString("login"),
                        item.optString("avatar_100", null), item.optString("avatar_180", null)));
            }
            result.putParcelableArrayList("photos", photos);

            JSONObject filterJson = json.optJSONObject("filters");
            if (filterJson != null) {
                ArrayList<Entity> filters = new ArrayList<>();
                for (Iterator<String> it = filterJson.keys(); it.hasNext(); ) {
                    String key = it.next();
                    filters.add(new Entity(key, filterJson.getString(key)));
                }
                result.putParcelableArrayList("filters", filters);
            }
        } catch (JSONException e) {
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
