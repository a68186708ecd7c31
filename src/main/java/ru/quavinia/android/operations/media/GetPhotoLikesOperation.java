/*
 * Loads one page of a photo's likers and maps each JSON user onto a LikedUser, reusing its generic
 * fields as the class comment describes. The list keeps server order, and each user's note carries
 * the like's tms used for paging.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.LikedUser;
import ru.quavinia.android.operations.ParamsOperation;
import ru.quavinia.android.utils.JsonHelper;

/**
 * Who liked a photo, as "users" (LikedUser), one page older than "last_tms". The screen opens a
 * profile by getName() and pages on by getNote(), so those hold the login and the like's "tms";
 * getInterestTags() holds the user's states.
 */
public class GetPhotoLikesOperation extends ParamsOperation {

    public GetPhotoLikesOperation() {
        super("user/photo", "get-likes", "login", "#photo_id", "last_tms");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            JSONArray items = ((JSONObject) response).getJSONArray("users");
            ArrayList<LikedUser> users = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                LikedUser user = new LikedUser();
                // setName holds the login, not the display name; the display name goes to
                // setNickname.
                user.setName(item.getString("login"));
                user.setNickname(item.optString("name"));
                user.setAge(item.optInt("age"));
                user.setCity(item.optString("city"));
                // The 180 avatar goes to the avatar URL and the 100 one to the thumbnail; a
                // missing value stays null instead of becoming an empty string.
                user.setAvatarUrl(item.optString("avatar_180", null));
                user.setThumbnailUrl(item.optString("avatar_100", null));
                user.setOnline(item.optBoolean("is_online"));
                // The "moderated" flag is stored as verified.
                user.setVerified(item.optBoolean("moderated"));
                JSONArray state = item.optJSONArray("state");
                // A missing state array becomes an empty list, never null.
                user.setInterests(state == null ? new ArrayList<String>() : JsonHelper.toStringList(state));
                // Kept as a string and null when absent, in which case that user carries no note
                // to page on.
                user.setNote(item.optString("tms", null));
                users.add(user);
            }
            result.putParcelableArrayList("users", users);
        } catch (JSONException e) {
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
