/*
 * Fetches the user's own feedback: each entry of the "feedback" array is turned into an object by
 * the reader, and the list is stored under "myfeedback".
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.readers.UserFeedbackReader;

public class GetUserFeedbackOperation extends SingleOperation {
	/**
	 * One reader instance is kept and reused for every entry and every call.
	 */
	private UserFeedbackReader feedbackReader = new UserFeedbackReader();

	public GetUserFeedbackOperation(){
		super("feedback");
	}

	@Override
	public String getMethodName() {
		return "my-feedback";
	}
	
	@Override
	protected Bundle processResponse(final Object result) throws CustomRequestException {
		Bundle b = super.processResponse(result);
		JSONObject response = (JSONObject) result;
		try {
			ArrayList userFeedbacksList = new ArrayList<>();
			JSONArray jsonFeedbacks = response.getJSONArray("feedback");
			int size = jsonFeedbacks.length();
			for (int i = 0; i < size; i++) {
				// Each element is cast to JSONObject; an element of another type raises
				// ClassCastException, which the catch below does not handle.
				userFeedbacksList.add(feedbackReader.read((JSONObject)jsonFeedbacks.get(i)));
			}
			// The list is stored only after the loop finishes, so a JSONException anywhere leaves
			// the bundle with no "myfeedback" key at all rather than a partial list.
			b.putParcelableArrayList("myfeedback", userFeedbacksList);
		} catch (JSONException e) {
		}
		return b;
	}
}
