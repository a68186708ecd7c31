/*
 * Saves dating-related profile data through the "save-znakomstva" method of "user/profile", using
 * the request's "params" string as the JSON body. getParams returns null when that string fails to
 * convert or the resulting object is empty.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class UserProfileSaveDatingInfoOperation extends SingleOperation {

	public UserProfileSaveDatingInfoOperation() {
		super("user/profile");
	}

	@Override
	public String getMethodName() {
		return "save-znakomstva";
	}

	@Override
	public JSONObject getParams() {
		JSONObject json;
		boolean empty;
		try {
			json = JsonHelper.toJsonObject(getRequest().getString("params"));
			empty = JsonHelper.isEmpty(json);
		} catch (JSONException e) {
			return null;
		}
		return empty ? null : json;
	}
}
