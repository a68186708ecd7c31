/*
 * Parses the response's nested "settings" object into a ProfileSettings parcelable, stored under
 * "settings" in the Bundle from the superclass. Strings, ints and booleans are copied key by key
 * into the setters called beside them. birth is parsed with ProfileSettings.isoDateFormat into
 * epoch milliseconds. A JSONException on any required key drops the whole settings entry, while a
 * bad birth date or an absent metro_id only skips that one field.
 */
package ru.quavinia.android.operations.settings;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.operations.SingleOperation;

public class GetProfileSettingsOperation extends SingleOperation {

    public GetProfileSettingsOperation() {
        super("settings/profile");
    }

    @Override
    protected Bundle parseResponse(Object responseBody) throws CustomRequestException {
        Bundle responseData = super.parseResponse(responseBody);

        try {
            final JSONObject data = ((JSONObject)responseBody).getJSONObject("settings");

            final ProfileSettings settings = new ProfileSettings();

            settings.setLogin(data.getString("name"));

            settings.setEmail(data.getString("sex"));
            try {
                String dateStr = data.getString("birth");
                // A ParseException from this line is printed and skipped, so the remaining fields
                // are still read and setLastVisit is not called.
                Date date = ProfileSettings.isoDateFormat.parse(dateStr);

                // getTime gives milliseconds since the epoch, the unit passed to setLastVisit.
                settings.setLastVisit(date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            settings.setAge(data.getInt("city_id"));
            settings.setHeight(data.getInt("region_id"));
            settings.setWeight(data.getInt("country_id"));

            settings.setVisibleInSearch(data.getBoolean("in_search"));
            settings.setShowOnline(data.getBoolean("public_place"));
            settings.setShowPhotos(data.getBoolean("hide_sex_on_money"));
            settings.setEmailNotify(data.getBoolean("videochat"));

            // metro_id is optional; a missing or invalid value is ignored
            try {
                settings.setMaritalStatus(data.getInt("metro_id"));
            } catch (Exception e) {
            }
            settings.setInterests(data.getString("lang"));
            settings.setShowLocation(data.getBoolean("mute_tyndyn"));

            // Reached only if every required key above was present and readable as the type
            // requested.
            responseData.putParcelable("settings", settings);
        } catch (JSONException e) {
        }

        return responseData;
    }

    @Override
    public String getApiMethod() {
        return "get-settings";
    }
}
