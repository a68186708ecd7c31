/*
 * Runs save-interest, passing user/profile to the SingleOperation constructor, and sends login
 * plus the interests as a JSON array.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class SaveUserInterestsOperation extends SingleOperation {


    public SaveUserInterestsOperation() {
        super("user/profile");
    }

    @Override
    public String getActionName() {
        return "save-interest";
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params;
        try {
            params = new JSONObject();
            String sInterests = getRequest().getString("interests");

            JSONArray interestsArray = new JSONArray();
            // The interests arrive as one string joined with three underscores; for example a___b
            // gives the array a, b. split drops trailing empty pieces, yet an empty input still
            // yields one empty element.
            String[] interests = sInterests.split("___");
            for (String interest : interests) {
                interestsArray.put(interest);
            }
            params.put("interests", interestsArray);
            params.put("login", getRequest().getString("login"));
        } catch (JSONException e) {
            return null;
        }

        return params;
    }
}
