/*
 * Fetches blocked users, passing blocked to the SingleOperation constructor, and turns each value
 * of the response's users object into a BlockedUser, stored as a list under users in the result
 * Bundle. Optional fields are set only when non-null, and missing flags become false. Parameters
 * carry page and ps_page only when the request has page; otherwise buildParams returns null.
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

import ru.quavinia.android.object.BlockedUser;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class GetUserBlockedOperation extends SingleOperation {

    private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");

    public GetUserBlockedOperation() {
        super("blocked");
    }

    @Override
    protected Bundle parseResult(Object resultObj) throws CustomRequestException {
        Bundle result = super.parseResult(resultObj);

        JSONObject json = (JSONObject) resultObj;

        try {
            // users is read as a JSON object, not an array; keys are ignored and the list follows
            // the order keys() yields.
            JSONObject usersJson = json.getJSONObject("users");

            List<BlockedUser> users = new ArrayList<BlockedUser>();

            Iterator<String> iterator = usersJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();

                BlockedUser blockedUser = new BlockedUser();

                JSONObject user = (JSONObject) usersJson.get(key);

                blockedUser.setLogin(user.getString("login"));
                blockedUser.setName(user.getString("name"));
                blockedUser.setSex(user.getString("sex"));
                blockedUser.setCity(user.getString("city"));
                // isNull is also true for an absent key, so a user without is_online is offline.
                if (user.isNull("is_online")) {
                    blockedUser.setOnline(false);
                } else {
                    blockedUser.setOnline(user.getBoolean("is_online"));
                }
                if (!user.isNull("zodiac"))
                    blockedUser.setZodiac(user.getString("zodiac"));
                // login, name, sex, city and age are required; a missing one throws JSONException,
                // which ends the loop, and the Bundle comes back without users.
                blockedUser.setAge(user.getInt("age"));
                if (!user.isNull("avatar_180"))
                    blockedUser.setAvatar(user.getString("avatar_180"));

                // A null or absent state gives an empty list; otherwise each element is added as a
                // string in array order.
                List<String> states = new LinkedList<String>();
                if (!user.isNull("state")) {

                    JSONArray statesJsonArray = user.getJSONArray("state");
                    int statesCount = statesJsonArray.length();
                    for (int isc = 0; isc < statesCount; isc++) {
                        states.add(statesJsonArray.getString(isc));
                    }
                }
                blockedUser.setStates(states);

                // Она может быть в users.
                if (user.has("last_seen") && !user.getString("last_seen").isEmpty())
                    blockedUser.setLastSeen(user.getString("last_seen"));

                // Absent flags mean false; a present flag must be boolean-valued or JSONException
                // ends the parse.
                blockedUser.setModerated(user.has("moderated") && user.getBoolean("moderated"));
                blockedUser.setStrawberry(user.has("strawberry") && user.getBoolean("strawberry"));

                users.add(blockedUser);
            }

            result.putParcelableArrayList("users", new ArrayList<BlockedUser>(users));
        } catch (JSONException e) {

        }

        return result;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject data = null;
        try {
            data = new JSONObject();
            // ps_page is sent only together with page.
            if (getRequest().contains("page")) {
                data.put("page", getRequest().getInt("page"));
                data.put("ps_page", getRequest().getInt("ps_page"));
            }

            // Without page the object stays empty, and null is returned in its place.
            if (JsonHelper.isEmpty(data)) {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return data;
    }
}
