/*
 * Runs save-aboutme, passing user/profile to the SingleOperation constructor, with the request's
 * login and about text as the parameters.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class SaveUserAboutmeOperation extends SingleOperation {

    public SaveUserAboutmeOperation() {
        super("user/profile");
    }

    @Override
    public String getActionName() {
        return "save-aboutme";
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params;
        try {
            params = new JSONObject();
            params.put("login", getRequest().getString("login"));
            params.put("about", getRequest().getString("about"));
        } catch (JSONException e) {
            // On JSONException the trace is printed and null returned instead of a partial object.
            e.printStackTrace();
            return null;
        }

        return params;
    }
}
