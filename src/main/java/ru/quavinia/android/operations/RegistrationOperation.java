/*
 * Registers a new account from the request's name, email, gender and birth date, plus the device
 * language and an optional city and pid. On success the reply's login, cookie and muid go into the
 * bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.utils.LangHelper;

public class RegistrationOperation extends SingleOperation {
	public RegistrationOperation(){
		super("registration");
	}

	@Override
	protected Bundle processResponse(final Object result) throws CustomRequestException {
		Bundle bundle = super.processResponse(result);
		// Parse failures are swallowed and keys written before the failing one stay, so a reply
		// missing "muid" still yields login and cookie, while one missing "login" yields none of
		// the three.
		try {
			JSONObject res = (JSONObject) result;
			bundle.putString("login", res.getString("login"));
			bundle.putString("cookie", res.getString("cookie"));
			bundle.putString("muid", res.getString("muid"));
		} catch (JSONException e) {
		}
		return bundle;
	}

	@Override
	public JSONObject getParams() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("name", getRequest().getString("name"));
			json.put("email", getRequest().getString("email"));
			json.put("gender", getRequest().getString("gender"));
			json.put("birthday_year", getRequest().getInt("birthday_year"));
			json.put("birthday_month", getRequest().getInt("birthday_month"));
			json.put("birthday_day", getRequest().getInt("birthday_day"));
			// The language comes from the device's default locale, not from the request.
			json.put("lang", LangHelper.getApiLanguage(Locale.getDefault().getLanguage()));
			// city and pid are sent only when the request holds them.
			if (getRequest().contains("city")) json.put("city", getRequest().getString("city"));
			if (getRequest().contains("pid")) json.put("pid", getRequest().getString("pid"));
		} catch (JSONException e) {
			// Any failed put makes the whole parameter object null.
			return null;
		}
		return json;
	}
}
