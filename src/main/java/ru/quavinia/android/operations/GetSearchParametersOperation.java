/*
 * Turns the reply of the "get-settings" call into a SearchSettings parcelable, stored under
 * "search_settings_additional". Plain fields are copied straight from the "settings" object, with
 * fixed fallbacks for the age bounds. Optional flags and place names are copied only when present
 * and not blank, and the interest list comes from the top-level "interests" array. A JSONException
 * outside the per-interest loop abandons the whole parse and surfaces as APIException(0,
 * "JSONException"), so callers get either a finished settings object or none.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.model.search.settings.Interest;
import ru.quavinia.android.object.SearchSettings;

public class GetSearchParametersOperation extends SingleOperation {

    public GetSearchParametersOperation() {
        super("search");
    }

    @Override
    protected Bundle processResponse(final Object result) throws CustomRequestException {
        // Starts from the bundle the parent operation builds and adds the parsed settings to it.
        Bundle b = super.processResponse(result);

        try {
            JSONObject res = (JSONObject) result;
            // "settings" is required: getJSONObject throws when it is missing or is not an object,
            // and that ends in the APIException below.
            JSONObject jsonSettings = res.getJSONObject("settings");
            SearchSettings settings = new SearchSettings();

            // optString yields an empty string for a missing key, so no field set this way is left
            // null; each setter stores exactly the key written on its own line.
            settings.setQuery(jsonSettings.optString("a_addiction_drink"));
            settings.setCountry(jsonSettings.optString("a_addiction_drug"));
            settings.setCity(jsonSettings.optString("a_addiction_gambling"));
            settings.setDistrict(jsonSettings.optString("a_addiction_smoking"));
            // A missing key gives "", and that or a non-numeric value such as "abc" makes parseInt
            // throw, so both fall back to 18; "25" is stored as 25.
            String ageFrom = jsonSettings.optString("age_from");
            try {
                int ageFromInt = Integer.parseInt(ageFrom);
                settings.setAgeFrom(ageFromInt);
            } catch (Exception e) {
                settings.setAgeFrom(18);
            }
            // Same scheme as the lower bound, with 80 as the fallback.
            String ageTo = jsonSettings.optString("age_to");
            try {
                int ageToInt = Integer.parseInt(ageTo);
                settings.setAgeTo(ageToInt);
            } catch (Exception e) {
                settings.setAgeTo(80);
            }
            settings.setHeightFrom(jsonSettings.optString("height_from"));
            settings.setHeightTo(jsonSettings.optString("height_to"));
            settings.setWeightFrom(jsonSettings.optString("howshow",""));
            settings.setWeightTo(jsonSettings.optString("iam"));
            settings.setBodyType(jsonSettings.optString("interest"));
            settings.setReligion(jsonSettings.optString("nearme_lat"));
            settings.setSmoking(jsonSettings.optString("nearme_lng"));
            settings.setDrinking(jsonSettings.optString("nmoney"));
            settings.setGoal(jsonSettings.optString("place_city"));
            settings.setChildren(jsonSettings.optString("place_country"));
            settings.setIncome(jsonSettings.optString("place_metro"));
            settings.setHousing(jsonSettings.optString("place_region"));
            settings.setCar(jsonSettings.optString("starget"));
            // optInt returns the fallback 0 when the key is missing or cannot be read as a number.
            settings.setRating(jsonSettings.optInt("users_per_page",0));
            settings.setLanguage(jsonSettings.optString("weight_from"));
            settings.setEthnicity(jsonSettings.optString("weight_to"));
            settings.setHobby(jsonSettings.optString("target"));
            settings.setPet(jsonSettings.optString("tfinance"));
            settings.setJob(jsonSettings.optString("tmonth"));
            settings.setEducation(jsonSettings.optString("ttarget"));
            settings.setStatus(jsonSettings.optString("with_photos"));
            // The whole "settings" object is also kept, serialized as JSON text.
            settings.setSort(jsonSettings.toString());


            // Each of these three flags is set only when its value is present, not JSON null and
            // not blank after trimming; otherwise the setter is never called and SearchSettings
            // keeps whatever it already held.
            if (!jsonSettings.isNull("online")) {
                String onlineOnly = jsonSettings.getString("online");
                if (!TextUtils.isEmpty(onlineOnly.trim())) {
                    settings.setOnline(onlineOnly);
                }
            }
            if (!jsonSettings.isNull("newbly")) {
                String newblyOnly = jsonSettings.getString("newbly");
                if (!TextUtils.isEmpty(newblyOnly.trim())) {
                    settings.setNewbly(newblyOnly);
                }
            }
            if (!jsonSettings.isNull("recently")) {
                String recentlyOnly = jsonSettings.getString("recently");
                if (!TextUtils.isEmpty(recentlyOnly.trim())) {
                    settings.setRecently(recentlyOnly);
                }
            }
            // Any non-blank value counts as true and a blank string as false; a missing or null
            // key leaves the field untouched.
            if (!jsonSettings.isNull("by_interest")) {
                settings.setStrictMatch(!TextUtils.isEmpty(jsonSettings.getString("by_interest").trim()));
            }
            // True only when "birthday" exists and is a non-empty string.
            settings.setVerifiedOnly(jsonSettings.has("birthday") && !TextUtils.isEmpty(jsonSettings.getString("birthday")));
            // Read from the top-level reply, not from "settings"; a missing key gives false, while
            // a value getBoolean cannot coerce throws and aborts the whole parse.
            settings.setWithPhoto(res.has("user_is_vip") && res.getBoolean("user_is_vip"));

            // "geo_names" is optional; each of its three names is copied only when present,
            // non-null and non-blank.
            if (!res.isNull("geo_names")) {
                JSONObject location = res.getJSONObject("geo_names");
                if (!location.isNull("city_name")) {
                    String lookingFor = location.getString("city_name");
                    if (!TextUtils.isEmpty(lookingFor.trim())) {
                        settings.setLookingFor(lookingFor);
                    }
                }
                if (!location.isNull("region_name")) {
                    String orientation = location.getString("region_name");
                    if (!TextUtils.isEmpty(orientation.trim())) {
                        settings.setOrientation(orientation);
                    }
                }
                if (!location.isNull("country_name")) {
                    String relationship = location.getString("country_name");
                    if (!TextUtils.isEmpty(relationship.trim())) {
                        settings.setRelationship(relationship);
                    }
                }

            }

            List<Interest> interests = new ArrayList<>();
            // The array itself is required, but a malformed element is only logged and skipped, so
            // one bad entry does not drop the rest; three entries with the second lacking
            // "interest_id" give a list of two.
            JSONArray jsonInterests = res.getJSONArray("interests");
            for (int i = 0; i<jsonInterests.length(); i++) {
                try {
                    JSONObject jointInterest = jsonInterests.getJSONObject(i);
                    String type = jointInterest.getString("interest_type");
                    String interest = jointInterest.getString("interest");
                    String id = jointInterest.getString("interest_id");
                    interests.add(new Interest(type, interest, id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            settings.setInterests(interests);
            b.putParcelable("search_settings_additional", settings);
            return b;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }

    /**
     * MultiOperation joins this name with the resource to build the key under which the batch
     * reply for this call is looked up, so changing it moves that key.
     */
    @Override
    public String getMethodName() {
        return "get-settings";
    }
}
