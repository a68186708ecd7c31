/*
 * Reads the notification settings from the response's nested "settings" object into a
 * NotificationSettings parcelable. The parcelable is stored under "settings" in the Bundle that
 * the superclass's parseResponse returns. Five string fields and six boolean fields are copied,
 * each from a fixed JSON key into the setter called beside it. SetMailSettingsOperation sends ten
 * of these keys back from the matching getters. Any JSONException, such as a missing key or no
 * "settings" object, leaves the bundle without a "settings" entry.
 */
package ru.quavinia.android.operations.settings;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.NotificationSettings;
import ru.quavinia.android.operations.SingleOperation;

public class GetMailSettingsOperation extends SingleOperation {

    public GetMailSettingsOperation() {
        super("settings/notify");
    }

    @Override
    protected Bundle parseResponse(Object responseBody) throws CustomRequestException {
        Bundle responseData = super.parseResponse(responseBody);

        try {
            final JSONObject data = ((JSONObject)responseBody).getJSONObject("settings");

            final NotificationSettings settings = new NotificationSettings();

            settings.setRingtone(data.getString("notify_message"));

            settings.setVibration(data.getString("notify_comment_photo"));

            settings.setLanguage(data.getString("notify_surprise"));

            settings.setLedColor(data.getString("notify_comment_diary"));
            settings.setPriority(data.getString("notify_article"));

            settings.setRateEnabled(data.getBoolean("notify_peoples"));
            settings.setSurpriseEnabled(data.getBoolean("notify_visitors"));
            settings.setVipEnabled(data.getBoolean("notify_birthday"));

            settings.setCommentEnabled(data.getBoolean("notify_site_gift"));
            settings.setLikeEnabled(data.getBoolean("notify_site_bonus"));
            // unsubscribed is read here but is not among the keys SetMailSettingsOperation sends.
            settings.setMessageEnabled(data.getBoolean("unsubscribed"));

            // The parcelable is stored only after every field has been read, so a failure on any
            // key means no partly filled settings reach the caller.
            responseData.putParcelable("settings", settings);
        } catch (JSONException e) {
        }

        return responseData;
    }

    @Override
    public String getApiMethod() {
        return "get-mail-settings";
    }
}
