/*
 * Sends the "save-property" action on user/profile, using the request's "params" string, parsed
 * into a JSON object, as the call's parameters.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class SaveUserPropertiesOperation extends SingleOperation {

    public SaveUserPropertiesOperation() {
        super("user/profile");
    }

    @Override
    public String getActionName() {
        return "save-property";
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject result = JsonHelper.parseObject(getRequest().getString("params"));
            // When the helper reports the parsed object as empty, or parsing throws a
            // JSONException, the method returns null rather than an empty object.
            return JsonHelper.isEmpty(result) ? null : result;
        } catch (JSONException e) {
        }
        return null;
    }
}
