/*
 * Runs several operations in one HTTP call. Each Request in the "requests" parcelable is turned
 * into its operation, whose resource, parameters and method name feed one batch query sent to the
 * API base URL plus "/1/". The reply is one JSON object with a key per request, and each part is
 * checked for an API error and handed to the operation that built it. A failing part becomes a
 * null or error bundle for that index alone, while a reply body that is not JSON aborts the whole
 * call with ConnectionException.
 */
package ru.quavinia.android.operations;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.api.settings.API;
import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.service.RestService;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;

/**
 * Sends several SingleOperations as one HTTP batch to "/1/" and returns each result under
 * "multi_<request getRequestType()>_<index>".
 */
public class MultiOperation extends SingleOperation {

	/**
	 * Falls back to the built-in base URL when no admin API string is stored; otherwise the
	 * preference is read a second time and returned.
	 */
	private String getApiUrl() {
		String api_url = AppPreferences.getInstance().getAdminApiString();
		if (api_url == null)
			return "https://api.service.example";
		else
			return AppPreferences.getInstance().getAdminApiString();
	}

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException, CustomRequestException {
		RequestsParcelable parcelable = (RequestsParcelable) request.getParcelable("requests");
		Request[] requests = parcelable.getRequests();

		// Parallel arrays indexed by request position; the index is later part of each reply key,
		// so it must tie the same request to the same slot when the query is built and when the
		// reply is read.
		SingleOperation[] single_ops = new SingleOperation[requests.length];
		String[] names = new String[requests.length];
		JSONObject[] data = new JSONObject[requests.length];
		JSONArray[] data_array = new JSONArray[requests.length];
		String[] params = new String[requests.length];

		for (int i = 0; i < requests.length; i++) {
			Request single = requests[i];
			single_ops[i] = RestService.createOperation(single.getRequestType());
			// setRequest must come before getParams and getArrayParams, since those read the
			// request through getRequest().
			single_ops[i].setRequest(single);
			names[i] = single_ops[i].getResource();
			data[i] = single_ops[i].getParams();
			data_array[i] = single_ops[i].getArrayParams();
			params[i] = single_ops[i].getMethodName();
		}

		final String API_URL = getApiUrl();
		final String url = API_URL  + "/1/";
		final NetworkConnection connection = new NetworkConnection(context, url);

		AppPreferences app_preferences = AppPreferences.getInstance();
		String cookie = app_preferences.getCookie();
		String muid = app_preferences.getMuid();
		// The stored session cookie and muid are combined into one Cookie header value.
		connection.setCookie(CookieUtil.buildCookie(cookie, muid));

		connection.setHeaderList(new HashMap<String,String>() {
			{
				put("Referer", API_URL);
				put("Accept-Language", LangHelper.getDeviceLanguage());
				put("X-Client-Device-Language", LangHelper.getDeviceLanguage());
				put("LimitRequestLine", "5000");
			}

		});

		connection.setUserAgent(UserAgentUtils.getUserAgent(context ));

		HashMap<String, String> queryMap = API.buildBatchQueryMap(names, data, data_array, params, false);
		connection.setParameters(queryMap);
		NetworkConnection.ConnectionResult httpResult = connection.execute();

		try {
			// Any failure while building or recording this log string is swallowed, so it cannot
			// stop the reply from being processed.
			StringBuilder request_params = new StringBuilder();
			request_params.append("url = ").append(url).append("\n");
			request_params.append("query string = ");
			for ( Map.Entry<String, String> value : queryMap.entrySet() ) {
				request_params.append(value.getKey()).append("=").append(URLEncoder.encode(value.getValue())).append("&");
			}
			// session cookie and muid are not written to the crash report
			Crashlytics.setString("last_url", request_params.toString());
		} catch (Exception e) {
		}

		Bundle bundle = new Bundle();

		try {
			final JSONObject jsonResult = new JSONObject(httpResult.body);
			for (int i = 0; i < single_ops.length; i++) {
				try {
					// The reply key is the resource, then ":" and the method name when there is
					// one, then "_" and the index: resource "a" and method "b" at index 2 give
					// "a:b_2", and a null method gives "a_2".
					final JSONObject response = jsonResult.getJSONObject(names[i] + (params[i] == null ? "" : ":" + params[i]) + "_" + Integer.toString(i));
					// An error reported for this part is thrown here and turned into that index's
					// error bundle below.
					API.throwApiError(response);
					// A "result" that is not an object, such as an array or boolean, stores
					// nothing for this index, so its key is simply absent from the returned
					// bundle.
					if(response.get("result") instanceof JSONObject) {
						bundle.putBundle("multi_" + requests[i].getRequestType() + "_" + Integer.toString(i), single_ops[i].processResponse(response.getJSONObject("result")));
					}
				} catch (JSONException e) {
					// A missing part or a missing "result" stores an explicit null bundle under
					// the index key.
					bundle.putBundle("multi_" + requests[i].getRequestType() + "_" + Integer.toString(i) , null);
					e.printStackTrace();
				} catch (APIException e) {
					Bundle errorBundle = new Bundle();
					// The error bundle carries the DataDroid error extra set to 3, plus the code,
					// the message and, when present, the field errors as JSON text.
					errorBundle.putInt("com.foxykeep.datadroid.extra.error", 3);
					errorBundle.putInt("error_code", e.getErrorCode());
					errorBundle.putString("error_message", e.getErrorMessage());
					if (e.getErrors() != null) errorBundle.putString("errors", JsonHelper.toJson(e.getErrors()).toString());
					bundle.putBundle("multi_" + requests[i].getRequestType() + "_" + Integer.toString(i), errorBundle);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A body that is not a JSON object fails the whole batch as a connection error.
			throw new ConnectionException();
		}

		return bundle;
	}

	/**
	 * Wraps the Request array so it can travel inside a Request as one parcelable value.
	 */
	public static class RequestsParcelable implements Parcelable {
		public static final Parcelable.Creator<RequestsParcelable> CREATOR = new Parcelable.Creator<RequestsParcelable>() {
			public RequestsParcelable createRequestsParcelable(Parcel source) {
				return new RequestsParcelable(source);
			}
			public RequestsParcelable[] createRequestsArray(int size) {
				return new RequestsParcelable[size];
			}

			@Override
			public RequestsParcelable createFromParcel(Parcel source) {
				return createRequestsParcelable(source);
			}

			@Override
			public RequestsParcelable[] newArray(int size) {
				return createRequestsArray(size);
			}
		};
	private Request[] requests;

		public RequestsParcelable(Request[] requests) {
			this.requests = requests;
		}

		public RequestsParcelable(Parcel parcel) {
			// readArray returns Object[], so each element is cast back to Request; the Request
			// class loader lets those elements be recreated.
			Object[] objectArray = parcel.readArray(Request.class.getClassLoader());
			requests = new Request[objectArray.length];
			for(int i = 0; i < objectArray.length; i++) {
				requests[i] = (Request) objectArray[i];
			}
		}

		public Request[] getRequests() {
			return requests;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Must stay paired with the readArray in the Parcel constructor, which expects exactly
			// this array.
			dest.writeArray(requests);
		}
	}

	/**
	 * The batch sends no parameters of its own; each part's parameters go into the query map built
	 * in execute.
	 */
	@Override
	public JSONObject getParams() {
		return null;
	}

	@Override
	public JSONArray getArrayParams() {
		return null;
	}
}
