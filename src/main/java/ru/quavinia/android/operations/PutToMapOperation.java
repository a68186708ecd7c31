/*
 * Reports the user's position by copying "lng" and "lat" from the request, as strings, into the
 * parameters of "map-iam-here".
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class PutToMapOperation extends SingleOperation {
	public PutToMapOperation(){
		super("user/profile");
	}

	@Override
	public String getMethodName() {
		return "map-iam-here";
	}

	@Override
	public JSONObject getParams() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("lng", getRequest().getString("lng"));
			json.put("lat", getRequest().getString("lat"));
		} catch (JSONException e) {
			// A failed put yields null, so no parameters are sent.
			return null;
		}
		return json;
	}
}
