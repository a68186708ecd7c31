/*
 * Fetches photos from the pay/gallery endpoint without request parameters and returns those with a
 * non-null avatar_100 as PhotoAvailableGallery items under photos_gallery. Each kept item holds
 * the photo id, avatar_100 as the preview and avatar_180 as the full image. Any JSON error fails
 * the request with an APIException of code 0.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.PhotoAvailableGallery;

public final class GetPay1GalleryOperation extends SingleOperation {

    public GetPay1GalleryOperation() {
        super("pay/gallery");
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle b = super.parseResponse(response);
        try {
            JSONArray photos = ((JSONObject) response).getJSONArray("photos");
            ArrayList<PhotoAvailableGallery> galleries = new ArrayList<PhotoAvailableGallery>();

            for (int i = 0; i < photos.length(); i++) {
                JSONObject photo = photos.getJSONObject(i);

                // isNull is true for both an absent key and a JSON null, so such entries are
                // skipped without error. Once avatar_100 is present, photo_id and avatar_180
                // become required, and a missing one fails the whole parse.
                if (!photo.isNull("avatar_100")) {
                    long id = photo.getLong("photo_id");
                    String preview = photo.getString("avatar_100");
                    String full = photo.getString("avatar_180");

                    PhotoAvailableGallery galery = new PhotoAvailableGallery();
                    galery.setPreview(preview);
                    galery.setFull(full);
                    galery.setPhotoId(id);
                    galleries.add(galery);
                }
            }
            // An empty photos array, or one where every entry is skipped, still stores an empty
            // list, so the key is present whenever parsing succeeds.
            b.putParcelableArrayList("photos_gallery", galleries);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            ThrowableExtension.printStackTrace(e);
            throw new APIException(0, "JSONException");
        }
        return b;
    }

    @Override
    public JSONObject getParams() {
        return null;
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

}
