/*
 * Builds the list of search results: each element of the "result" array becomes a PeopleSearch,
 * and the list is stored under "people_search". Request paging values and filter flags are copied
 * into the call parameters only when the request carries them. Most person fields are read with
 * throwing getters, so one malformed person makes the whole reply fail with APIException(0,
 * "JSONException"). Only the avatar, the online state and the trailing optional fields tolerate
 * absence.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.PeopleSearch;

public final class GetSearchResultOperation extends SingleOperation {

    public GetSearchResultOperation() {
        super("search");
    }

    @Override
    protected Bundle processResponse(final Object result) throws CustomRequestException {
        Bundle b = super.processResponse(result);

        try {
            JSONObject res = (JSONObject) result;
            JSONArray jsonPeople = res.getJSONArray("result");
            ArrayList<PeopleSearch> people = new ArrayList<>();

            for (int i = 0; i < jsonPeople.length(); i++) {
                JSONObject jsonPerson = jsonPeople.getJSONObject(i);
                String avatar180 = null;
                // isNull is true for both a missing key and JSON null, so the avatar stays null in
                // either case.
                if (!jsonPerson.isNull("avatar_180")) {
                    avatar180 = jsonPerson.getString("avatar_180");
                }
                // "interest" and "target" are required arrays; a missing one throws and aborts the
                // whole list, not just this person.
                JSONArray interest = jsonPerson.getJSONArray("interest");
                ArrayList<String> interests = new ArrayList<>();
                for (int j = 0; j < interest.length(); j++) {
                    interests.add(interest.getString(j));
                }
                String interestAgeString = jsonPerson.getString("interest_age");
                // The range is split on "-": "18-30" gives ["18", "30"], "25" gives ["25"], and an
                // empty string gives [""].
                ArrayList<String> interestAge = new ArrayList<>(Arrays.asList(interestAgeString.split("-")));
                JSONArray target = jsonPerson.getJSONArray("target");
                ArrayList<String> targets = new ArrayList<>();
                for (int j = 0; j < target.length(); j++) {
                    targets.add(target.getString(j));
                }
                String id = jsonPerson.getString("login");
                String zodiac = jsonPerson.getString("zodiac");
                // The boolean is stored as the text "true" or "false".
                String hideZodiac = Boolean.toString(jsonPerson.getBoolean("hide_zodiac"));
                // A missing or null value counts as offline.
                boolean is_online = !jsonPerson.isNull("is_online") && jsonPerson.getBoolean("is_online");
                String name = jsonPerson.getString("name");
                long age = jsonPerson.getLong("age");
                String city = jsonPerson.getString("city");

                PeopleSearch user = new PeopleSearch();
                user.setTargets(targets);
                user.setInterestAge(interestAge);
                user.setInterests(interests);
                user.setAge(age);
                user.setName(name);
                user.setCity(city);
                user.setZodiac(zodiac);
                user.setHideZodiac(hideZodiac);
                user.setAvatar180(avatar180);
                user.setLogin(id);
                user.setOnline(is_online);
                user.setSex(jsonPerson.getString("sex"));
                user.setVip(jsonPerson.has("is_vip") && jsonPerson.getBoolean("is_vip"));
                // Missing keys give false or 0, but a present value of the wrong type still
                // throws.
                user.setPhotosCount(jsonPerson.has("photos_count") ? jsonPerson.getInt("photos_count") : 0);
                user.setModerated(jsonPerson.has("moderated") && jsonPerson.getBoolean("moderated"));
                user.setStrawberry(jsonPerson.has("strawberry") && jsonPerson.getBoolean("strawberry"));
                // These two setters are called only when the value is present and non-null.
                if(!jsonPerson.isNull("_last_up")){
                    user.setLastUp(jsonPerson.getString("_last_up"));
                }
                if(!jsonPerson.isNull("days_to_bd")){
                    user.setDaysToBirthday(jsonPerson.getInt("days_to_bd"));
                }
                people.add(user);
            }
            b.putParcelableArrayList("people_search", people);
            return b;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    /**
     * Copies only the keys the request holds; a request holding just "page" = 2 gives {"page":2}.
     */
    @Override
    public JSONObject getParams() {
        try {
            JSONObject params = new JSONObject();
            Request r = getRequest();
            if (r.contains("page")) {
                params.put("page", r.getInt("page"));
            }
            if (r.contains("ps_page")) {
                params.put("ps_page", r.getInt("ps_page"));
            }
            if (r.contains("ps_user")) {
                params.put("ps_user", r.getString("ps_user"));
            }

            if (r.contains("online")) {
                params.put("online", r.getBoolean("online"));
            }
            if (r.contains("newbly")) {
                params.put("newbly", r.getBoolean("newbly"));
            }
            if (r.contains("recently")) {
                params.put("recently", r.getBoolean("recently"));
            }

            // When nothing was copied the key iterator is empty, and null is returned instead of
            // an empty object.
            return  params.keys().hasNext() ? params : null ;
        } catch (JSONException e) {
        }
        // A failed put also ends here and yields null.
        return null;
    }

}
