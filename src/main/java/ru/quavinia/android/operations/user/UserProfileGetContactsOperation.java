/*
 * Fetches a user's contact details through the "get-contacts" method of "user/profile" and stores
 * them as a ProfileContacts under "profile_contacts" in the result Bundle. getParams sends only
 * the "login" taken from the request. parseResponse pulls the optional "phones" array and
 * "contacts" object out of the reply and passes both to parseContacts. A part missing from the
 * reply leaves the matching ProfileContacts fields unset instead of failing the request.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.ProfileContact;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.operations.SingleOperation;

public final class UserProfileGetContactsOperation extends SingleOperation {
	
	/**
	 * Tag for debug logging, taken from the runtime class name.
	 */
	private String logTag = getClass().getSimpleName();

	public UserProfileGetContactsOperation() {
		super("user/profile");
	}

	@Override
	public String getMethodName() {
		return "get-contacts";
	}
	
	/**
	 * Either argument may be null, and then its section is skipped. A phone entry missing
	 * "contact_id", "phone" or "visible" throws JSONException out of this method. Each social
	 * entry is read in its own try block, so a missing or malformed key there only logs the whole
	 * contacts object and leaves that slot unset.
	 */
	private ProfileContacts parseContacts(JSONArray phones, JSONObject contacts) throws JSONException {
		ProfileContacts profileContacts = new ProfileContacts();
		
		// обработка массива phone:
		if (phones != null) {
			List<ProfileContact> temp = new LinkedList<ProfileContact>();
			for (int i = 0; i < phones.length(); i++) {
				JSONObject phone = phones.getJSONObject(i);
				temp.add(new ProfileContact(phone.getInt("contact_id"), phone.getString("phone"), phone.getBoolean("visible")));
			}
			// The phone list is set only when the array was present; an empty array still sets an
			// empty list.
			profileContacts.setContacts(temp);
		}
		
		// обработка объекта contacts (социальные сети):
		if (contacts != null) {
			// facebook
			try {
				JSONObject facebook = contacts.getJSONObject("facebook");
				// Entries go into fixed numbered slots, not in reading order: this key fills the
				// third slot, and the following ones fill the second, first, fifth, sixth and
				// fourth.
				profileContacts.setThird(new ProfileContact(facebook.getInt("contact_id"), facebook.getString("contact_value")));
			} catch (JSONException e) {
				Log.d(logTag, "JSON parsing error: " + contacts.toString());
			}
			// odnoklassniki
			try {
				JSONObject odnoklassniki = contacts.getJSONObject("odnoklassniki");
				profileContacts.setSecond(new ProfileContact(odnoklassniki.getInt("contact_id"), odnoklassniki.getString("contact_value")));
			} catch (JSONException e) {
				Log.d(logTag, "JSON parsing error: " + contacts.toString());
			}
			// vkontakte
			try {
				JSONObject vk = contacts.getJSONObject("vk");
				profileContacts.setFirst(new ProfileContact(vk.getInt("contact_id"), vk.getString("contact_value")));
			} catch (JSONException e) {
				Log.d(logTag, "JSON parsing error: " + contacts.toString());
			}
			// gp
			try {
				JSONObject gp = contacts.getJSONObject("gp");
				profileContacts.setFifth(new ProfileContact(gp.getInt("contact_id"), gp.getString("contact_value")));
			} catch (JSONException e) {
				Log.d(logTag, "JSON parsing error: " + contacts.toString());
			}
			// mr
			try {
				JSONObject mr = contacts.getJSONObject("mr");
				profileContacts.setSixth(new ProfileContact(mr.getInt("contact_id"), mr.getString("contact_value")));
			} catch (JSONException e) {
				Log.d(logTag, "JSON parsing error: " + contacts.toString());
			}
			// icq
			try {
				JSONObject icq = contacts.getJSONObject("icq");
				profileContacts.setFourth(new ProfileContact(icq.getInt("contact_id"), icq.getString("contact_value")));
			} catch (JSONException e) {
				Log.d(logTag, "JSON parsing error: " + contacts.toString());
			}
		}
		return profileContacts;
	}

	@Override
	protected Bundle parseResponse(Object data) throws CustomRequestException {
		Bundle b = super.parseResponse(data);
		try {
			JSONObject rootObject = (JSONObject) data;
			JSONArray phones;
			try {
				// getJSONArray throws when the key is absent or is not an array; both cases become
				// null, so parseContacts skips the phones.
				phones = rootObject.getJSONArray("phones");
			} catch (JSONException e1) {
				phones = null;
			}
			JSONObject contacts;
			try {
				contacts = rootObject.getJSONObject("contacts");
			} catch (JSONException e) {
				contacts = null;
			}
			ProfileContacts profileContacts = parseContacts(phones, contacts);
			b.putParcelable("profile_contacts", profileContacts);
		} catch (JSONException e) {
			Log.d(logTag, "JSONException: " + e.toString());
			e.printStackTrace();
			// Remaining JSON errors, such as a malformed phone entry, surface as an APIException
			// with code 0.
			throw new APIException(0, "JSONException");
		}
		
		return b;
	}

	@Override
	public JSONObject getParams() {
		JSONObject json = null;
		
		try {
			json = new JSONObject();
			// If putting the login fails, getParams returns null instead of a body.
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
