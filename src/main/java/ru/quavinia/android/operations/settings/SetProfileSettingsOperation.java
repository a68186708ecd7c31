/*
 * Serializes a ProfileSettings parcelable from the request into the "set-settings" parameters, in
 * an operation constructed with "settings/profile". It uses keys that GetProfileSettingsOperation
 * reads, each from the getter paired with the setter used there, except birth.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.operations.SingleOperation;

public class SetProfileSettingsOperation extends SingleOperation {

    public SetProfileSettingsOperation() {
        super("settings/profile");
    }

    @Override
    public String getApiMethod() {
        return "set-settings";
    }

    @Override
    public JSONObject buildParams() {
        try {
            final JSONObject params = new JSONObject();
            ProfileSettings settings = (ProfileSettings) getRequest().getParcelable("settings");
            params.put("name", settings.getLogin());
            // Of the three location ids that GetProfileSettingsOperation reads, only city_id is
            // sent; region_id and country_id are not.
            params.put("city_id", settings.getAge());
            // birth is taken from getAboutMe as is, with no date formatting, while the reader
            // stores the parsed birth date through setLastVisit.
            params.put("birth", settings.getAboutMe());

            params.put("sex", settings.getEmail());
            params.put("in_search", settings.isVisibleInSearch());
            params.put("videochat", settings.isEmailNotify());
            params.put("public_place", settings.isShowOnline());
            params.put("hide_sex_on_money", settings.isShowPhotos());

            // metro_id is sent from getMaritalStatus, the field the reader fills from metro_id
            // when that key is present and readable.
            params.put("metro_id", settings.getMaritalStatus());
            params.put("lang", settings.getInterests());
            params.put("mute_tyndyn", settings.isShowLocation());

            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
