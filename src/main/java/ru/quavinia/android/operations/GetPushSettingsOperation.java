/*
 * Fetches push notification settings from settings/notify with the get-push-settings action. The
 * device is identified by an fcm push type, a fixed app id and the push token from the request.
 * The response's settings object becomes a NotificationSettings stored under settings.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.NotificationSettings;

public class GetPushSettingsOperation extends SingleOperation {

    public GetPushSettingsOperation() {
        super("settings/notify");
    }

    @Override
    public String getAction() {
        return "get-push-settings";
    }

    @Override
    public JSONObject getParams() {
        try {
            JSONObject retValue = new JSONObject();
            // push_type and push_app are constants; only push_token varies with the request.
            retValue.put ("push_type", "fcm");
            retValue.put ("push_app", "ru.open24.android");
            retValue.put ("push_token", getRequest().getString("push_token"));
            return retValue;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle b = super.parseResponse(response);
        try{
            JSONObject settings = ((JSONObject) response).getJSONObject("settings");
            NotificationSettings ns = new NotificationSettings();

            // The first five settings are read as strings and the remaining six as booleans,
            // matching the setter types.
            ns.setPushMessage(settings.getString("push_message"));
            ns.setPushCommentPhoto(settings.getString("push_comment_photo"));
            ns.setPushSurprise(settings.getString("push_surprise"));
            ns.setPushCommentDiary(settings.getString("push_comment_diary"));
            ns.setPushArticle(settings.getString("push_article"));

            ns.setPushPeoples(settings.getBoolean("push_peoples"));
            ns.setPushVisitors(settings.getBoolean("push_visitors"));
            ns.setPushBirthday(settings.getBoolean("push_birthday"));
            ns.setPushSiteGift(settings.getBoolean("push_site_gift"));
            ns.setPushSiteBonus(settings.getBoolean("push_site_bonus"));

            ns.setPushRevoked(settings.getBoolean("push_revoked"));
            b.putParcelable("settings", ns);
        }
        catch (JSONException ignored) {}
        return b;
    }
}
