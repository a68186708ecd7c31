/*
 * Fetches favourite users, passing favorites to the SingleOperation constructor, and maps each
 * value of the response's users object to a FavoriteUser, collected under users in the result
 * Bundle. Optional fields such as zodiac, avatar_180, last_seen and state are set only when
 * non-null, and missing flags become false. Parameters carry page and ps_page, plus filter when
 * given, only if the request has page; otherwise buildParams returns null.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FavoriteUser;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class GetUserFavoritesOperation extends SingleOperation {

    private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");

    public GetUserFavoritesOperation() {
        super("favorites");
    }

    @Override
    protected Bundle parseResult(Object resultObj) throws CustomRequestException {
        Bundle result = super.parseResult(resultObj);

        JSONObject json = (JSONObject) resultObj;

        try {
            // users is an object whose values are the entries; keys are not used, and the list
            // follows the order keys() yields.
            JSONObject usersJson = json.getJSONObject("users");

            List<FavoriteUser> users = new ArrayList<FavoriteUser>();

            Iterator<String> iterator = usersJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();

                FavoriteUser favoriteUser = new FavoriteUser();

                JSONObject user = (JSONObject) usersJson.get(key);

                favoriteUser.setLogin(user.getString("login"));
                favoriteUser.setName(user.getString("name"));
                favoriteUser.setSex(user.getString("sex"));
                favoriteUser.setCity(user.getString("city"));
                // isNull is also true for an absent key, so a user without is_online is shown
                // offline.
                if (user.isNull("is_online")) {
                    favoriteUser.setOnline(false);
                } else {
                    favoriteUser.setOnline(user.getBoolean("is_online"));
                }
                if (!user.isNull("zodiac"))
                    favoriteUser.setZodiac(user.getString("zodiac"));
                // age, like login, name, sex and city, is required: a missing one throws
                // JSONException, which stops the loop, and the Bundle comes back without users.
                favoriteUser.setAge(user.getInt("age"));
                if (!user.isNull("avatar_180"))
                    favoriteUser.setAvatar(user.getString("avatar_180"));
                // last_seen is taken whenever non-null, so an empty string is stored as is.
                if (!user.isNull("last_seen"))
                    favoriteUser.setLastSeen(user.getString("last_seen"));

                List<String> states = new LinkedList<String>();
                if (!user.isNull("state")) {
                    JSONArray statesJsonArray = user.getJSONArray("state");
                    int statesCount = statesJsonArray.length();
                    for (int isc = 0; isc < statesCount; isc++) {
                        states.add(statesJsonArray.getString(isc));
                    }
                }

                // A null or absent state leaves this list empty.
                favoriteUser.setStates(states);
                favoriteUser.setModerated(user.has("moderated") && user.getBoolean("moderated"));
                favoriteUser.setStrawberry(user.has("strawberry") && user.getBoolean("strawberry"));

                users.add(favoriteUser);
            }

            result.putParcelableArrayList("users", new ArrayList<FavoriteUser>(users));
        } catch (JSONException e) {

        }

        return result;
    }


    @Override
    public JSONObject buildParams() {
        JSONObject data = null;
        try {
            data = new JSONObject();
            if (getRequest().contains("page")) {
                data.put("page", getRequest().getInt("page"));
                data.put("ps_page", getRequest().getInt("ps_page"));
                // filter is only looked at inside the page branch, so a filter without page is
                // dropped.
                if (getRequest().contains("filter"))
                    data.put("filter", getRequest().getString("filter"));
            }

            // With no page, data stays empty and null is returned instead.
            if (JsonHelper.isEmpty(data)) {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return data;
    }
}
