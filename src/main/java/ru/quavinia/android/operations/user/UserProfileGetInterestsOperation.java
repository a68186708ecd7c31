/*
 * Requests a user's interest list through the "get-interests" method of "user/profile", sending
 * only the "login" from the request. The parsed entries are stored as a ProfileInterest array
 * under "profile_interset_parcelable" in the result Bundle.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.operations.SingleOperation;

public final class UserProfileGetInterestsOperation extends SingleOperation {

	public UserProfileGetInterestsOperation() {
		super("user/profile");
	}
	
	/**
	 * Each entry needs "interest_id", "interest_type" and "interest"; a missing one throws
	 * JSONException, which parseResponse turns into an APIException.
	 */
	private ProfileInterest parseInterest(JSONObject object) throws JSONException {
		if (object != null) {
			ProfileInterest interest = new ProfileInterest(object.getInt("interest_id"), object.getString("interest_type"), object.getString("interest"));
			return interest;
		} else {
			return null;
		}
	}

	@Override
	public String getMethodName() {
		return "get-interests";
	}
	
	@Override
	protected Bundle parseResponse(Object data) throws CustomRequestException {
		Bundle b = super.parseResponse(data);
		try {
			JSONObject rootObject = (JSONObject) data;
			JSONArray interests = rootObject.getJSONArray("interests");
			// The array is sized to the reply, so an empty "interests" array yields an empty
			// array, while a missing key fails the whole parse.
			ProfileInterest temp[] = new ProfileInterest[interests.length()];
			
			for (int i = 0; i < interests.length(); i++) {
				temp[i] = parseInterest(interests.getJSONObject(i));
			}
			
			b.putParcelableArray("profile_interset_parcelable", temp);
		} catch (JSONException e) {
			Log.d("JSONException", e.toString());
			e.printStackTrace();
			throw new APIException(0, "JSONException");
		}
		
		return b;
	}

	@Override
	public JSONObject getParams() {
		JSONObject json = null;
		
		try {
			json = new JSONObject();
			json.put("login", getRequest().getString("login"));
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		
		return json;
	}

	@Override
	public JSONArray getParamsArray() {
		return null;
	}

}
