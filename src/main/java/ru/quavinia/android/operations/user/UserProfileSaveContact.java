/*
 * Saves one contact value for a user through the "set-contact-value" method of "user/profile". The
 * request's "login", "contact_type" and "contact_value" form the JSON body, and if building that
 * body fails, getParams returns null.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class UserProfileSaveContact extends SingleOperation {

	public UserProfileSaveContact() {
		super("user/profile");
	}

	@Override
	public String getMethodName() {
		return "set-contact-value";
	}

	@Override
	public JSONObject getParams() {
		JSONObject json = null;

		try {
			json = new JSONObject();
			json.put("login", getRequest().getString("login"));
			json.put("contact_type", getRequest().getString("contact_type"));
			json.put("contact_value", getRequest().getString("contact_value"));
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}

		return json;
	}

}
