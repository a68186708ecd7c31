/*
 * Searches for people placed within the map bounds. It sends the four corner coordinates and
 * source as text, and returns the parcelable list under the key search.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.OnMapPerson;

/**
 * The people placed on the map inside the bounds (south-west and north-east corners, x = lng,
 * y = lat), as "search": a list of OnMapPerson.
 */
public class SearchOnMapOperation extends ParamsOperation {

    public SearchOnMapOperation() {
        super("search", "map", "sw_y", "sw_x", "ne_y", "ne_x", "source");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            JSONArray items = ((JSONObject) response).getJSONArray("search");
            ArrayList<OnMapPerson> persons = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // login, lat and lng are required, and one missing value aborts the whole list
                // with APIException code 0. name and sex default to an empty string, avatar to
                // null, and strawberry and moderated to false.
                persons.add(new OnMapPerson(item.getString("login"), item.optString("name"),
                        item.optString("sex"), item.optString("avatar", null),
                        item.getDouble("lat"), item.getDouble("lng"),
                        item.optBoolean("strawberry"), item.optBoolean("moderated")));
            }
            result.putParcelableArrayList("search", persons);
        } catch (JSONException e) {
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
