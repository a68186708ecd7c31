/*
 * Fetches the user's contacts from "user/photos"/"hidden-list" and builds one HiddenContact per
 * entry, keeping server order in "contacts". Only "login" is required per entry, and every other
 * field has a fallback.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.setting.HiddenContact;
import ru.quavinia.android.operations.ParamsOperation;
import ru.quavinia.android.utils.JsonHelper;

/**
 * The contacts the user chats with, each marked "is_friend" when allowed to see the hidden
 * photos, as "contacts": a list of object.setting.HiddenContact.
 */
public class HiddenContactsOperation extends ParamsOperation {

    public HiddenContactsOperation() {
        super("user/photos", "hidden-list");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            JSONArray items = ((JSONObject) response).getJSONArray("contacts");
            ArrayList<HiddenContact> contacts = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONArray state = item.optJSONArray("state");
                // Missing name and sex become empty strings, a missing age becomes 0, is_friend
                // becomes false and absent avatars stay null; a missing state array becomes an
                // empty list.
                contacts.add(new HiddenContact(item.getString("login"), item.optString("name"),
                        item.optInt("age"), item.optString("sex"),
                        state == null ? new ArrayList<String>() : JsonHelper.toStringList(state),
                        item.optBoolean("is_friend"), item.optString("avatar_100", null),
                        item.optString("avatar_180", null)));
            }
            result.putParcelableArrayList("contacts", contacts);
        } catch (JSONException e) {
            // One entry without a login, or a missing "contacts" array, fails the whole call with
            // APIException rather than returning part of the list.
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
