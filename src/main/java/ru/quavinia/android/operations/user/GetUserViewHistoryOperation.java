/*
 * Fetches view history, passing hits-history to the SingleOperation constructor with last_tms_unix
 * from the request as its only parameter; without it buildParams returns null. parseResult turns
 * the response's users array into UserHistoryView items in response order, parsing each last_visit
 * string into a millisecond time, and stores them under users. It copies last_tms_unix back into
 * the Bundle only when the response has it.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.UserHistoryView;
import ru.quavinia.android.operations.SingleOperation;

public class GetUserViewHistoryOperation extends SingleOperation {


    public GetUserViewHistoryOperation() {
        super("hits-history");
    }

    @Override
    protected Bundle parseResult(Object resultObj) throws CustomRequestException {
        Bundle result = super.parseResult(resultObj);

        JSONObject json = (JSONObject) resultObj;

        try {
            // Long.MAX_VALUE marks that the response had no last_tms_unix, so storing that key can
            // be skipped.
            long last_view_tms = Long.MAX_VALUE;

            if (json.has("last_tms_unix"))
                last_view_tms = json.getLong("last_tms_unix");

            // Here users is a JSON array, so its order is kept and no sorting is done.
            JSONArray usersJson = json.getJSONArray("users");

            List<UserHistoryView> users = new ArrayList<UserHistoryView>();

            int usersCount = usersJson.length();
            for (int i = 0; i < usersCount; i++) {

                JSONObject user = (JSONObject) usersJson.get(i);

                UserHistoryView userHistoryView = new UserHistoryView();

                userHistoryView.setLogin(user.getString("login"));
                userHistoryView.setName(user.getString("name"));
                userHistoryView.setSex(user.getString("sex"));
                userHistoryView.setCity(user.getString("city"));
                if (!user.isNull("zodiac"))
                    userHistoryView.setZodiac(user.getString("zodiac"));
                userHistoryView.setAge(user.getInt("age"));
                if (!user.isNull("avatar_180"))
                    userHistoryView.setAvatar(user.getString("avatar_180"));
                userHistoryView.setLastVisit(user.getString("last_visit"));
                // last_visit must parse with dateFormat; a ParseException stops the loop and the
                // Bundle is returned without users.
                Date d = dateFormat.parse(userHistoryView.getLastVisit());
                userHistoryView.setLastVisitTime(d.getTime());

                List<String> states = new LinkedList<String>();
                if (!user.isNull("state")) {

                    JSONArray statesJsonArray = user.getJSONArray("state");
                    int statesCount = statesJsonArray.length();
                    for (int isc = 0; isc < statesCount; isc++) {
                        states.add(statesJsonArray.getString(isc));
                    }
                }
                userHistoryView.setStates(states);
                // Ye ona moze byt'.
                if (user.has("last_seen") && !user.getString("last_seen").isEmpty())
                    userHistoryView.setLastSeen(user.getString("last_seen").trim());

                // isNull also covers an absent is_online, which means offline.
                if (user.isNull("is_online")) {
                    userHistoryView.setOnline(false);
                } else {
                    userHistoryView.setOnline(user.getBoolean("is_online"));
                }
                // These four flags default to false when absent; a present one must be
                // boolean-valued or JSONException ends the parse.
                userHistoryView.setModerated(user.has("moderated") && user.getBoolean("moderated"));
                userHistoryView.setStrawberry(user.has("strawberry") && user.getBoolean("strawberry"));
                userHistoryView.setFavorite(user.has("is_favorite") && user.getBoolean("is_favorite"));
                userHistoryView.setBlocked(user.has("is_blocked") && user.getBoolean("is_blocked"));

                users.add(userHistoryView);
            }
            result.putParcelableArrayList("users", new ArrayList<UserHistoryView>(users));
            // The marker check stores last_tms_unix only when it was read from the response.
            if (last_view_tms != Long.MAX_VALUE) {
                result.putLong("last_tms_unix", last_view_tms);
            }
        } catch (JSONException e) {

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return result;
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject data = new JSONObject();
            // A request without last_tms_unix gives null rather than an empty object.
            if (!getRequest().contains("last_tms_unix"))
                return null;
            data.put("last_tms_unix", getRequest().getLong("last_tms_unix"));
            return data;
        } catch (JSONException e) {
            return null;
        }
    }
}
