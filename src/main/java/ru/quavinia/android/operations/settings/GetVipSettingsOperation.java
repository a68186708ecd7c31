/*
 * Parses the VIP flags from the response's nested "settings" object into a VIPSetting parcelable,
 * stored under "settings" in the Bundle returned by the superclass. Nine booleans come from the
 * settings object. The incognito flag comes from whether the top-level response has an "interval"
 * key. A JSONException is reported through Crashlytics.logException, and the bundle is returned
 * without settings.
 */
package ru.quavinia.android.operations.settings;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.VIPSetting;
import ru.quavinia.android.operations.SingleOperation;

public class GetVipSettingsOperation extends SingleOperation {

    public GetVipSettingsOperation() {
        super("settings/vip");
    }

    @Override
    protected Bundle parseResponse(Object responseBody) throws CustomRequestException {
        Bundle responseData = super.parseResponse(responseBody);

        try {
            final JSONObject data = ((JSONObject)responseBody).getJSONObject("settings");

            final VIPSetting settings = new VIPSetting();

            settings.setAdFree(data.getBoolean("shadow_b"));
            settings.setPriorityListing(data.getBoolean("shadow_g"));
            settings.setSeeVisitors(data.getBoolean("is_invisible"));

            settings.setHideProfile(data.getBoolean("hide_zodiac"));
            settings.setUnlimitedLikes(data.getBoolean("hide_vcard"));
            settings.setInvisibleMode(data.getBoolean("hide_vip"));

            settings.setSuperLikes(data.getBoolean("hide_visitors_count"));
            settings.setBoostEnabled(data.getBoolean("hide_big_photo"));
            settings.setReadReceipts(data.getBoolean("blur_photo"));

            // This checks only for the presence of the key on the top-level body, not inside
            // settings. A response holding "interval" with any value, even JSON null, sets
            // incognito to true.
            settings.setIncognito(((JSONObject) responseBody).has("interval"));

            responseData.putParcelable("settings", settings);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }

        return responseData;
    }

    @Override
    public String getApiMethod() {
        return "get-settings";
    }
}
