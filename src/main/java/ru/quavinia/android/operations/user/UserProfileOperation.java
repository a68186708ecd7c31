/*
 * Loads a full user profile from "user/profile" and maps the JSON reply into a Profile stored
 * under "profile" in the result Bundle. getParams sends the "login" and, when the request has a
 * "source", passes it on as "from". parseResponse requires the "profile" object and the
 * "incognito" flag, treats "surprises", "mood" and "menu" as optional, and hands them to
 * parseProfile. parseProfile reads dozens of fields, most with their own fallback, and calls the
 * long Profile constructor. Only a few reads are strict, so most missing fields become defaults
 * instead of failing the request.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Contest;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.operations.SingleOperation;

public final class UserProfileOperation extends SingleOperation {
	public UserProfileOperation() {
		super("user/profile");
	}

	/**
	 * profile must not be null; surprise, mood and menu may be. Scalar fallbacks differ by type:
	 * missing numbers become 0, missing booleans false, and several strings null or a single
	 * space.
	 */
	private Profile parseProfile(final JSONObject profile, final JSONObject surprise, JSONObject mood, JSONArray menu) throws JSONException {
		String about = readString(profile, "about");
		String mtitle = null;
		String moodId = null;
		// A missing "title" or "diary_id" leaves only that value null, because each is read in its
		// own try block.
		if (mood != null) {
			try {
				mtitle = mood.getString("title");
			} catch (JSONException ignored) {
			}
			try {
				moodId = mood.getString("diary_id");
			} catch (JSONException ignored) {
			}
		}
		String sex_state = readString(profile, "sex_state");
		// isNull is true both for an absent key and for an explicit JSON null, so the partner
		// fields become an empty string in either case.
		String partner = profile.isNull("partner") ? "" : profile.getString("partner");
		String partnerEdit = profile.isNull("partner_edit") ? "" : profile.getString("partner_edit");
		String target_description = readString(profile, "target_description");
		String partner_children = readString(profile, "partner_children");
		String willing_children = readString(profile, "willing_children");
		String target_edit = readString(profile, "target_edit");
		String in_wedding = readString(profile, "in_wedding");

		String money = readString(profile, "money");
		String have_baby = readString(profile, "have_baby");
		String constitution = readString(profile, "constitution");
		String hair = readString(profile, "hair");
		String optics = readString(profile, "optics");

		String dreamtime = readString(profile, "dreamtime");
		String religion = readString(profile, "religion");
		String language_edit = readString(profile, "language_edit");

		String appearance = readString(profile, "appearance");
		String profession = readString(profile, "profession");
		String income = readString(profile, "income");
		String habitation = readString(profile, "habitation");

		String smoking = readString(profile, "smoking");
		String drink = readString(profile, "drink");
		String drug = readString(profile, "drug");
		String gambling = readString(profile, "gambling");

		String property_edit = readString(profile, "property_edit");
		String animal_edit = readString(profile, "animal_edit");

		String orientation = readString(profile, "orientation");
		String sexfrequently = readString(profile, "sex_frequently");
		String breast = readString(profile, "breast");
		String dick = readString(profile, "dick");
		String exciteEdit = readString(profile, "excite_edit");

		short height;
		try {
			// The int is narrowed to short, so a value outside the short range wraps; for example,
			// 40000 becomes -25536.
			height = (short) profile.getInt("height");
		} catch (JSONException e1) {
			height = 0;
		}
		short weight;
		try {
			weight = (short) profile.getInt("weight");
		} catch (JSONException e1) {
			weight = 0;
		}

		String baby_count;
		try {
			// baby_count falls back to null, while eye_color, sociotype and education below fall
			// back to a single space.
			baby_count = !profile.isNull("baby_count") ? profile.getString("baby_count") : null;
		} catch (JSONException e1) {
			baby_count = null;
		}
		String eye_color;
		try {
			eye_color = !profile.isNull("eye_color") ? profile.getString("eye_color") : " ";
		} catch (JSONException e1) {
			eye_color = " ";
		}
		String sociotype;
		try {
			sociotype = !profile.isNull("sociotype") ? profile.getString("sociotype") : " ";
		} catch (JSONException e1) {
			sociotype = " ";
		}
		String education;
		try {
			education = !profile.isNull("education") ? profile.getString("education") : " ";
		} catch (JSONException e1) {
			education = " ";
		}

		short car_have_firm;
		try {
			car_have_firm = (short) profile.getInt("car_have_firm");
		} catch (JSONException e) {
			car_have_firm = 0;
		}
		short car_have_model;
		try {
			car_have_model = (short) profile.getInt("car_have_model");
		} catch (JSONException e) {
			car_have_model = 0;
		}
		boolean hiv;
		try {
			hiv = profile.getBoolean("hiv");
		} catch (JSONException e) {
			hiv = false;
		}
		boolean targetEditToggle;
		try {
			targetEditToggle = profile.getBoolean("target_edit_toggle");
		} catch (JSONException e) {
			targetEditToggle = false;
		}
		boolean showTgtTextAfterList;
		try {
			showTgtTextAfterList = profile.getBoolean("target_edit_toggle");
		} catch (JSONException e) {
			// Unlike the other flags, this one defaults to true when the key can't be read.
			showTgtTextAfterList = true;
		}

		// обработка массива target
		ArrayList<String> target = new ArrayList<String>();
		// Each string list is read in its own try block. A missing key or a non-array value leaves
		// the list empty, and an error on a later element keeps the elements already added.
		try {
			JSONArray jtarget = profile.getJSONArray("target");
			int len = jtarget.length();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					target.add(jtarget.getString(i));
				}
			}
		} catch (JSONException ignored) {
		}

		ArrayList<String> interests_ages = new ArrayList<String>();
		try {
			JSONArray j_interests_ages = profile.getJSONArray("interest_ages");
			int len = j_interests_ages.length();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					interests_ages.add(j_interests_ages.getString(i));
				}
			}
		} catch (JSONException ignored) {
		}
		ArrayList<String> bodyart = new ArrayList<String>();
		try {
			JSONArray jbody = profile.getJSONArray("bodyart");
			int len = jbody.length();
			if (len > 0) {
				for (int i = 0; i < len; i++)
					bodyart.add(jbody.getString(i));
			}
		} catch (JSONException ignored) {
		}
		ArrayList<String> hair_other = new ArrayList<String>();
		try {
			JSONArray jhair = profile.getJSONArray("hair_other");
			final int len = jhair.length();
			if (len > 0) {
				hair_other = new ArrayList<String>();
				for (int i = 0; i < len; i++)
					hair_other.add(jhair.getString(i));
			}
		} catch (JSONException ignored) {
		}
		List<String> lang = new LinkedList<String>();
		try {
			JSONArray j_lang = profile.getJSONArray("lang");
			final int len = j_lang.length();
			if (len > 0) {
				int l;
				for (l = 0; l < len; l++)
					lang.add(j_lang.getString(l));
				if (l > 0) {
					List<String> tmp = new LinkedList<String>();
					for (String l_ : lang)
						tmp.add(l_);
					lang = tmp;
				}
			}
		} catch (JSONException ignored) {
		}
		ArrayList<String> property = new ArrayList<String>();
		try {
			JSONArray jprop = profile.getJSONArray("property");
			int len = jprop.length();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					property.add(jprop.getString(i));
				}
			}
		} catch (JSONException ignored) {
		}
		ArrayList<String> animals = new ArrayList<String>();
		try {
			JSONArray animal = profile.getJSONArray("animals");
			int len = animal.length();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					animals.add(animal.getString(i));
				}
			}
		} catch (JSONException ignored) {
		}
		ArrayList<String> excite = new ArrayList<String>();
		try {
			JSONArray exciteArr = profile.getJSONArray("excite");
			int len = exciteArr.length();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					excite.add(exciteArr.getString(i));
				}
			}
		} catch (JSONException ignored) {
		}

		ArrayList<Gift> gifts = null;
		{
			// обработка массива - Surprises
			if (surprise != null) {
				gifts = new ArrayList<Gift>();
				@SuppressWarnings("unchecked")
				Iterator<String> i = surprise.keys();
				Date d;
				Gift g;
				while (i.hasNext()) {
					// Surprise entries are keyed by gift id, and the key is later parsed with
					// Long.valueOf, so it must be a decimal long.
					String giftId = i.next();
					JSONObject surprisesArr = surprise.getJSONObject(giftId);

					String avatarType = null;
					String avatarPicURL = null;
					// The larger avatar_180 picture is preferred, with avatar_100 as the fallback;
					// when neither is present, the URL stays null.
					if (surprisesArr.has("avatar_180") && !surprisesArr.isNull("avatar_180")) {
						avatarType = "avatar_180";
						avatarPicURL = surprisesArr.getString(avatarType);
					} else if (surprisesArr.has("avatar_100") && !surprisesArr.isNull("avatar_100")) {
						avatarType = "avatar_100";
						avatarPicURL = surprisesArr.getString(avatarType);
					}

					List<String> states = new LinkedList<String>();
					if (!surprisesArr.isNull("state")) {
						JSONArray statesArray = surprisesArr.getJSONArray("state");
						final int len = statesArray.length();
						for (int j = 0; j < len; j++) {
							states.add(statesArray.getString(j));
						}
					}
					// d is reset for each entry, so a missing or unparseable "tms" gives null
					// rather than the previous gift's date. Parse errors are logged to Crashlytics
					// instead of failing.
					d = null;
					if (!surprisesArr.isNull("tms"))
						try {
							d = dateFormat.parse(surprisesArr.getString("tms"));
						} catch (ParseException e) {
							Crashlytics.logException(e);
						}

					// Only "surl" and "only_user" are required here. The other fields fall back to
					// null, to -1 for age, or to false for moderated and strawberry.
					g = new Gift(Long.valueOf(giftId), surprisesArr.getString("surl"),
							surprisesArr.isNull("message") ? null : surprisesArr.getString("message"),
							surprisesArr.getBoolean("only_user"), surprisesArr.isNull("place_city_name") ? null
									: surprisesArr.getString("place_city_name"), (surprisesArr.isNull("age") ? -1
									: surprisesArr.getInt("age")), surprisesArr.isNull("login") ? null
									: surprisesArr.getString("login"), avatarPicURL,
							surprisesArr.isNull("name") ? null : surprisesArr.getString("name"),
							surprisesArr.isNull("sex") ? null : surprisesArr.getString("sex"), states,
							surprisesArr.has("moderated") && surprisesArr.getBoolean("moderated"),
							surprisesArr.has("strawberry") && surprisesArr.getBoolean("strawberry"), d);

					gifts.add(g);
				}
				// Sorts gifts by descending id, so ids 5, 9, 7 become 9, 7, 5; the difference of
				// the ids is cast to int to form the comparison result.
				Collections.sort(gifts, new Comparator<Gift>() {
					public int compare(Gift gift1, Gift gift2) {
						return (int) (gift2.getId() - gift1.getId());
					}
				});
			}
		}
		ArrayList<Contest> menuList = null;
		// Each menu entry becomes a Contest, and a missing title, url or place key gives null in
		// that slot.
		if (menu != null) {
			menuList = new ArrayList<Contest>();

			for (int i = 0; i < menu.length(); i++) {
				JSONObject menuObj = menu.getJSONObject(i);
				String title = menuObj.has("title") ? menuObj.getString("title") : null;
				String url = menuObj.has("url") ? menuObj.getString("url") : null;
				String place = menuObj.has("place") ? menuObj.getString("place") : null;
				menuList.add(new Contest(title, url, place));
			}
		}
		String car_have_firm_name = null, car_have_auto_name = null;
		// A present car_have object must carry both auto_name and firm_name, or the JSONException
		// fails the whole profile parse.
		if (!profile.isNull("car_have")) {
			JSONObject car_have = profile.getJSONObject("car_have");
			car_have_auto_name = car_have.getString("auto_name");
			car_have_firm_name = car_have.getString("firm_name");
		}
		double latitude = 0, longitude = 0;
		if (!profile.isNull("location")) {
			JSONArray location = profile.getJSONArray("location");

			// location is read as [latitude, longitude]; with fewer than two elements, both stay
			// 0.
			if (location.length() > 1) {
				latitude = location.getDouble(0);
				longitude = location.getDouble(1);
			}
		}
		String mapUrl = null;
		try {
			mapUrl = !profile.isNull("map_url") ? profile.getString("map_url") : null;
		} catch (JSONException ignored) {
		}

		// city_id is read strictly here, so a profile without it fails with an APIException.
		return new Profile(about, mtitle, moodId,
				sex_state, partner, target, target_edit, target_description, in_wedding, education, partner_children,
				willing_children, money, have_baby, baby_count, constitution, height, weight, bodyart, hair, hair_other,
				eye_color, optics, dreamtime, religion, sociotype, lang, language_edit, appearance, profession, income,
				habitation, smoking, drink, drug, gambling, property, property_edit, animals, animal_edit,
				car_have_firm, car_have_model, orientation, sexfrequently, breast, dick, hiv, excite, exciteEdit,
				gifts, menuList, interests_ages, targetEditToggle, car_have_firm_name, car_have_auto_name,
				profile.getInt("city_id"), latitude, longitude, partnerEdit, showTgtTextAfterList, mapUrl);
	}

	@Override
	protected Bundle parseResponse(Object data) throws CustomRequestException {
		Bundle b = super.parseResponse(data);
		try {
			JSONObject rootObject = (JSONObject) data;
			JSONObject profile = rootObject.getJSONObject("profile");
			JSONObject surprises;
			try {
				surprises = rootObject.getJSONObject("surprises");
			} catch (JSONException ignored) {
				surprises = null;
			}
			JSONObject mood;
			try {
				mood = rootObject.getJSONObject("mood");
			} catch (JSONException ignored) {
				mood = null;
			}
			JSONArray menu = null;
			try {
				menu = rootObject.getJSONArray("menu");
			} catch (JSONException ignored) {
			}
			Profile p = parseProfile(profile, surprises, mood, menu);
			// incognito is required on the root object and is applied to the Profile after it is
			// built.
			p.setIncognito(rootObject.getBoolean("incognito"));
			b.putParcelable("profile", p);
		} catch (JSONException e) {
			Log.d("JSONException", e.toString());
			e.printStackTrace();
			// A JSONException from any strict read ends the parse with an APIException of code 0,
			// and nothing is put in the Bundle.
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
			// source is optional in the request and is sent under a different key, "from".
			if (getRequest().contains("source"))
				json.put("from", getRequest().getString("source"));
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
