package ru.quavinia.android.operations.media;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.ParamsOperation;
import ru.quavinia.android.utils.JsonHelper;

/**
 * The contacts the user chats with, each marked "is_friend" when allowed to see the hidden
 * photos, as "contacts": a list of object.setting.HiddenContact. That class is Kotlin, so it is
 * built through its Parcelable CREATOR, in the field order of its Parcel constructor.
 */
public class HiddenContactsOperation extends ParamsOperation {

    public HiddenContactsOperation() {
        super("user/photos", "hidden-list");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) Class
                    .forName("ru.quavinia.android.object.setting.HiddenContact")
                    .getField("CREATOR").get(null);
            JSONArray items = ((JSONObject) response).getJSONArray("contacts");
            ArrayList<Parcelable> contacts = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONArray state = item.optJSONArray("state");
                Parcel parcel = Parcel.obtain();
                parcel.writeString(item.getString("login"));
                parcel.writeString(item.optString("name"));
                parcel.writeInt(item.optInt("age"));
                parcel.writeString(item.optString("sex"));
                parcel.writeStringList(state == null ? new ArrayList<String>() : JsonHelper.toStringList(state));
                parcel.writeInt(item.optBoolean("is_friend") ? 1 : 0);
                parcel.writeString(item.optString("avatar_100", null));
                parcel.writeString(item.optString("avatar_180", null));
                parcel.setDataPosition(0);
                contacts.add((Parcelable) creator.createFromParcel(parcel));
                parcel.recycle();
            }
            result.putParcelableArrayList("contacts", contacts);
        } catch (JSONException | ReflectiveOperationException e) {
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
