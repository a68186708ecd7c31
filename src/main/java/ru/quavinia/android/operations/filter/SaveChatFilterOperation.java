/*
 * Saves the chat filter through "messages/filter"/"save", building the request parameters itself
 * from the request's "filter" parcelable instead of from listed keys.
 */
package ru.quavinia.android.operations.filter;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FilterSetting;
import ru.quavinia.android.operations.ParamsOperation;
import ru.quavinia.android.writes.FilterSettingsWriter;

/**
 * Saves the chat filter in the request's "filter" (a FilterSetting), written as flat params.
 */
public class SaveChatFilterOperation extends ParamsOperation {

    public SaveChatFilterOperation() {
        super("messages/filter", "save");
    }

    @Override
    public JSONObject getParams() {
        try {
            // The constructor lists no keys, so the object FilterSettingsWriter produces is the
            // whole parameter set.
            return new FilterSettingsWriter().toJson((FilterSetting) getRequest().getParcelable("filter"));
        } catch (JSONException e) {
            return null;
        }
    }
}
