/*
 * Sends login and password, then copies the session "cookie", "login" and "muid" from the reply
 * into the result bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

public final class LoginOperation extends SingleOperation {

	public LoginOperation() {
		super("login");
	}

	@Override
	protected Bundle processResponse(final Object result) throws CustomRequestException {
		Bundle b = super.processResponse(result);

		try {
			// All three keys are required; if any one is missing the parse fails with
			// APIException(0, "JSONException") and no bundle is returned.
			JSONObject res = (JSONObject) result;
			b.putString("cookie", res.getString("cookie"));
			b.putString("login", res.getString("login"));
			b.putString("muid", res.getString("muid"));
			return b;
		} catch (JSONException e) {
			Log.d("JSONException", e.toString());
			e.printStackTrace();
			throw new APIException(0, "JSONException");
		}
	}

	@Override
	public JSONObject getParams() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("login", getRequest().getString("login"));
			json.put("password", getRequest().getString("password"));
		} catch (JSONException e) {
			// A failed put yields null, so no parameters are sent.
			return null;
		}
		return json;
	}
}
