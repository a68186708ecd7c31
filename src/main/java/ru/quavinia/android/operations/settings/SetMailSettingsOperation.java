/*
 * Serializes a NotificationSettings parcelable from the request into the parameters of the
 * "set-mail-settings" call, in an operation constructed with "settings/notify". It sends ten of
 * the keys GetMailSettingsOperation reads. Each key comes from the getter paired with the setter
 * used there, so a settings object read by that class can be sent back with the same values under
 * the same keys.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.NotificationSettings;
import ru.quavinia.android.operations.SingleOperation;

public class SetMailSettingsOperation extends SingleOperation {

    public SetMailSettingsOperation() {
        super("settings/notify");
    }

    @Override
    public String getApiMethod() {
        return "set-mail-settings";
    }

    @Override
    public JSONObject buildParams() {
        try {
            final JSONObject params = new JSONObject();
            // The cast requires the parcelable stored under "settings" to be a
            // NotificationSettings. The setMessageEnabled value, which the reader fills from
            // unsubscribed, is not sent.
            NotificationSettings settings = (NotificationSettings) getRequest().getParcelable("settings");
            params.put("notify_message", settings.getRingtone());
            params.put("notify_comment_photo", settings.getVibration());
            params.put("notify_surprise", settings.getLanguage());
            params.put("notify_comment_diary", settings.getLedColor());
            params.put("notify_article", settings.getPriority());
            params.put("notify_peoples", settings.isRateEnabled());
            params.put("notify_visitors", settings.isSurpriseEnabled());
            params.put("notify_birthday", settings.isVipEnabled());
            params.put("notify_site_gift", settings.isCommentEnabled());
            params.put("notify_site_bonus", settings.isLikeEnabled());

            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
