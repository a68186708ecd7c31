/*
 * Serializes a VIPSetting parcelable from the request into the "set-settings" parameters, in an
 * operation constructed with "settings/vip". It writes the nine flags GetVipSettingsOperation
 * reads from the settings object, each from the getter matching the setter used there. A
 * JSONException is logged through Crashlytics, and buildParams returns null.
 */
package ru.quavinia.android.operations.settings;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.VIPSetting;
import ru.quavinia.android.operations.SingleOperation;

public class SetVipSettingsOperation extends SingleOperation {

    public SetVipSettingsOperation() {
        super("settings/vip");
    }

    @Override
    public String getApiMethod() {
        return "set-settings";
    }

    @Override
    public JSONObject buildParams() {
        try {
            final JSONObject params = new JSONObject();
            VIPSetting settings = (VIPSetting) getRequest().getParcelable("settings");
            params.put("shadow_b", settings.isAdFree());
            params.put("shadow_g", settings.isPriorityListing());
            params.put("is_invisible", settings.isSeeVisitors());

            params.put("hide_zodiac", settings.isHideProfile());
            params.put("hide_vcard", settings.isUnlimitedLikes());
            params.put("hide_vip", settings.isInvisibleMode());

            params.put("hide_visitors_count", settings.isSuperLikes());
            params.put("hide_big_photo", settings.isBoostEnabled());
            // The incognito flag is not sent. On reading, it comes from the presence of a
            // top-level "interval" key rather than from a settings entry.
            params.put("blur_photo", settings.isReadReceipts());

            return params;
        } catch (JSONException e) {
            Crashlytics.logException(e);
            return null;
        }
    }
}
