/*
 * Fetches the album list for the request's "login" through the "get-albums" action on user/photos.
 * The albums are stored under "albums" as Album parcelables, in response order. A single malformed
 * entry fails the whole parse with an APIException rather than being skipped.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.operations.SingleOperation;

public final class UserPhotosGetAlbumsOperation extends SingleOperation {

    public UserPhotosGetAlbumsOperation() {
        super("user/photos");
    }

    /**
     * album_id and album_name are required. is_others is checked with isNull first, so an absent
     * or null value gives false instead of an exception.
     */
    private Album parseAlbum(JSONObject jsonAlbum) throws JSONException {
        String albumId = jsonAlbum.getString("album_id");
        String albumName = jsonAlbum.getString("album_name");
        boolean isOthers = !jsonAlbum.isNull("is_others") && jsonAlbum.getBoolean("is_others");
        return new Album(albumId, albumName, isOthers);
    }

    @Override
    protected Bundle parseResponse(Object obj) throws CustomRequestException {
        Bundle bundle = super.parseResponse(obj);
        try {
            JSONObject result = (JSONObject) obj;
            JSONArray jsonAlbums = result.getJSONArray("albums");

            ArrayList<Album> albums = new ArrayList<Album>();
            // An empty albums array yields an empty list rather than an error, while a missing
            // "albums" key throws above.
            for (int i = 0; i < jsonAlbums.length(); i++) {
                JSONObject jsonAlbum = jsonAlbums.getJSONObject(i);
                albums.add(parseAlbum(jsonAlbum));
            }

            bundle.putParcelableArrayList("albums", albums);

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // The JSON error is converted to an APIException with code 0, and the partly filled
            // list is discarded.
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public String getActionName() {
        return "get-albums";
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject params = new JSONObject();

            params.put("login", getRequest().getString("login"));
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONArray buildArrayParams() {
        // Returns null, so parameters come only from buildParams.
        return null;
    }
}
