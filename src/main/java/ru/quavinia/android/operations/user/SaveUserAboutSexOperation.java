/*
 * Runs save-aboutsex, passing user/profile to the SingleOperation constructor, with parameters
 * parsed from the request's params string by JsonHelper.toJsonObject.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class SaveUserAboutSexOperation extends SingleOperation {

    public SaveUserAboutSexOperation() {
        super("user/profile");
    }

    @Override
    public String getActionName() {
        return "save-aboutsex";
    }

    @Override
    public JSONObject buildParams() {
        JSONObject data = null;

        try {

            data = JsonHelper.toJsonObject(getRequest().getString("params"));

            // An empty parsed object, like a JSONException, gives null instead of the parameters.
            if (JsonHelper.isEmpty(data)) {
                return null;
            }

        } catch (JSONException e) { //NOPMD
            return null;
        }

        return data;
    }
}
