/*
 * Loads all photos for the request's "login" from user/photos, with with_ilike set to true, and
 * reads the flat "photos" array. Each accepted item goes both into one Photo list, in response
 * order, and into an Album grouped by album_id. Albums are created the first time their id appears
 * and reused through a map from id to list index, so album order follows the first photo seen for
 * each id. Both lists and the response's "hide_big_photo" string go into the result bundle, and
 * any malformed item aborts the parse with an APIException.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.SingleOperation;

public final class UserPhotosOperation extends SingleOperation {

    public UserPhotosOperation() {
        super("user/photos");
    }

    @Override
    protected Bundle parseResponse(Object obj) throws CustomRequestException {
        Bundle bundle = super.parseResponse(obj);
        try {

            JSONObject result = (JSONObject) obj;
            JSONArray jsonPhotos = result.getJSONArray("photos");

            ArrayList<Album> albums = new ArrayList<Album>();
            ArrayList<Photo> photos = new ArrayList<Photo>();
            // Maps an album id to its position in albums, so each photo finds its album with one
            // lookup instead of scanning the list.
            Map<String, Integer> albumIndexById = new HashMap<String, Integer>();

            for (int i = 0; i < jsonPhotos.length(); i++) {
                JSONObject item = jsonPhotos.getJSONObject(i);
                // Items whose photo_id is absent or JSON null are skipped and appear in neither
                // list.
                if (!item.isNull("photo_id")) {

                    // Альбом
                    String albumId = "";
                    // Photos without an album id all share the single album created for the
                    // default id.
                    if (!item.isNull("album_id")) {
                        albumId = item.getString("album_id");
                    }

                    String albumName = "";
                    if (!item.isNull("album_name")) {
                        albumName = item.getString("album_name");
                    }

                    // Описание
                    String description = "";
                    if (item.has("photo_description")) {
                        description = item.getString("photo_description");
                    }

                    // Тип отказа
                    String reject_reason = null;
                    // reject_reason stays null when the key is absent or JSON null.
                    if (!item.isNull("reject_reason")) {
                        reject_reason = item.getString("reject_reason");
                    }

                    // Read only to require the field
                    item.getLong("ord");

                    // Размеры
                    int width = item.getInt("width");
                    int height = item.getInt("height");

                    // Лайки
                    long likesCount = item.getLong("likes_count");

                    // Идентификатор
                    long photo_id = item.getLong("photo_id");

                    // Комментарии
                    long commentsCount = item.getLong("comments_count");

                    // Ссылки
                    String big = item.getString("photo_100");
                    // These URLs and the numeric fields above are required. A missing key in any
                    // item aborts the whole parse rather than skipping just that photo.
                    String photo_180 = item.getString("photo_180");
                    String photo_360 = item.getString("photo_360");
                    String photo_540 = item.getString("photo_540");
                    String photo_big = item.getString("photo_big");

                    // Optional flags default to false when absent, but a present value that cannot
                    // be read as a boolean still throws.
                    boolean isHidden = item.has("hidden") && item.getBoolean("hidden");
                    boolean isOthers = item.has("is_others") && item.getBoolean("is_others");
                    boolean isApprove = item.has("allow_rate") && item.getBoolean("allow_rate");
                    boolean isLiked = item.has("i_like") && item.getBoolean("i_like");
                    boolean isStrawberry = item.has("strawberry") && item.getBoolean("strawberry");
                    boolean isComments = item.has("is_comments") && item.getBoolean("is_comments");

                    Photo photo = new Photo();
                    photo.setAlbumId(albumId);
                    photo.setAlbumName(albumName);
                    photo.setLikesCount(likesCount);
                    photo.setCommentsEnabled(isComments);
                    photo.setAllowRate(isApprove);
                    photo.setCommentsCount(commentsCount);
                    photo.setDescription(description);
                    photo.setHidden(isHidden);
                    photo.setHeight(height);
                    photo.setWidth(width);
                    photo.setStrawberry(isStrawberry);
                    photo.setRejectReason(reject_reason);
                    photo.setPhotoId(photo_id);
                    photo.setPhotoBig(photo_big);
                    photo.setPhoto180(photo_180);
                    photo.setPhoto100(big);
                    photo.setPhoto360(photo_360);
                    photo.setPhoto540(photo_540);
                    photo.setOthers(isOthers);
                    photo.setLiked(isLiked);
                    // moderated also accepts an explicit JSON null and treats it as false.
                    photo.setModerated(item.has("moderated") && !item.isNull("moderated") ? item.getBoolean("moderated") : false);

                    Album album;
                    // An album's name and isOthers come from the first photo seen with its id, and
                    // later photos do not change them. For ids a, b, a, this creates albums [a, b]
                    // at indexes 0 and 1, and the third photo joins index 0.
                    Integer albumIndex = albumIndexById.get(albumId);
                    if (albumIndex == null) {
                        album = new Album(albumId, albumName, isOthers);
                        albums.add(album);
                        // size() - 1 is the index of the album just appended.
                        albumIndexById.put(albumId, albums.size() - 1);
                    } else {
                        album = albums.get(albumIndex);
                    }

                    album.add(photo);
                    photos.add(photo);

                }
            }

            bundle.putParcelableArrayList("albums", albums);
            bundle.putParcelableArrayList("photos", photos);
            // hide_big_photo is required at the top level and read after the loop, so its absence
            // also discards the lists already built.
            bundle.putString("hide_big_photo", result.getString("hide_big_photo"));

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject params = new JSONObject();

            params.put("login", getRequest().getString("login"));
            // with_ilike is sent as true on every call, while each item's i_like is read as
            // optional.
            params.put("with_ilike", true);
            return params;
        } catch (JSONException e) { }

        return null;
    }

    @Override
    public JSONArray buildArrayParams() {
        // Returns null, so parameters come only from buildParams.
        return null;
    }
}
