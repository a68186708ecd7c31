/*
 * Asks whether the current user may view another user's hidden photos, given that user's "login",
 * and returns the answer as a nullable Boolean under "watch".
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

public class HiddenContactIsCanWatch extends SingleOperation {
	public HiddenContactIsCanWatch(){
		super("user/photos");
	}

	@Override
	public String getMethodName() {
		return "hidden-is-can-watch";
	}

	@Override
	public JSONObject getParams() {
		JSONObject json;
		try {
			// Without a "login" in the request, null is returned and no parameters are sent.
			if (getRequest().contains("login")) {
				json = new JSONObject();
				json.put("login", getRequest().getString("login"));
			} else {
				return null;
			}
		} catch (JSONException e) {
			return null;
		}
		return json;
	}
	
	@Override
	protected Bundle processResponse(final Object result) throws CustomRequestException {
		Bundle b = super.processResponse(result);
	
		try {

			JSONObject res = (JSONObject) result;
			Boolean isCanWatch;
			// Three outcomes: true, false, or null when "watch" is missing or JSON null; null is
			// still stored, so readers of "watch" must handle it.
			if (res.has("watch") && !res.isNull("watch")) {
				// A value getBoolean cannot coerce throws and ends in the APIException below.
				isCanWatch = res.getBoolean("watch");
			} else {
				isCanWatch = null;
			}
			b.putSerializable("watch", isCanWatch);
			return b;
		} catch (JSONException e) {
			Log.d("JSONException", e.toString());
			e.printStackTrace();
			throw new APIException(0, "JSONException");
		}
	}
}
