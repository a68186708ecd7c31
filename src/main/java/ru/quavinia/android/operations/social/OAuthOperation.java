/*
 * Completes a social sign-in through the "oauth" API method, in an operation constructed with
 * "registration". buildParams builds one of two shapes. If the request holds a code, it sends
 * code, service and mobile plus optional state, login and email at the top level. Otherwise it
 * sends an optional access_token and a nested data object of profile fields, followed by service.
 * parseResponse copies cookie, login and muid from the response, and a missing one becomes
 * APIException with code 0.
 */
package ru.quavinia.android.operations.social;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.LangHelper;

public class OAuthOperation extends SingleOperation {

    public OAuthOperation() {
        super("registration");
    }

    @Override
    protected Bundle parseResponse(Object responseBody) throws CustomRequestException {
        Bundle responseData = super.parseResponse(responseBody);

        try {
            final JSONObject data = (JSONObject) responseBody;

            responseData.putString("cookie", data.getString("cookie"));
            responseData.putString("login", data.getString("login"));
            responseData.putString("muid", data.getString("muid"));

            return responseData;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }

    @Override
    public String getApiMethod() {
        return "oauth";
    }

    @Override
    public JSONObject buildParams() {
        try {
            final JSONObject params = new JSONObject();
            // authorization code flow
            if (getRequest().contains("code")) {
                params.put("code", getRequest().getString("code"));

                params.put("service", getRequest().getString("service"));
                params.put("mobile", getRequest().getBoolean("mobile"));
                if (getRequest().contains("state")) {
                    params.put("state", getRequest().getString("state"));
                }

                if (getRequest().contains("login")) {
                    params.put("login", getRequest().getString("login"));
                }
                if (getRequest().contains("email")) {
                    params.put("email", getRequest().getString("email"));
                }

                // The code branch returns here, so the service put after the else runs only for
                // the other branch; this branch already put service above.
                return params;
            } else {
                // Without a code, access_token is optional. A request with neither still produces
                // parameters holding just data and service.
                if (getRequest().contains("access_token")) {
                    params.put("access_token", getRequest().getString("access_token"));
                }

                // profile data from the social service
                JSONObject data = new JSONObject();

                if (getRequest().contains("login")) {
                    data.put("login", getRequest().getString("login"));
                }
                if (getRequest().contains("email")) {
                    data.put("email", getRequest().getString("email"));
                }
                if (getRequest().contains("avatar_url")) {
                    data.put("avatar_url", getRequest().getString("avatar_url"));
                }
                if (getRequest().contains("birthday")) {
                    data.put("birthday", getRequest().getString("birthday"));
                }
                if (getRequest().contains("city")) {
                    data.put("city", getRequest().getString("city"));
                }
                if (getRequest().contains("country")) {
                    data.put("country", getRequest().getString("country"));
                }
                if (getRequest().contains("gender")) {
                    data.put("gender", getRequest().getString("gender"));
                }
                // lang is the only field of data added unconditionally. It comes from the device
                // locale's language code, for example "ru", passed through
                // LangHelper.getApiLanguage.
                data.put("lang", LangHelper.getApiLanguage(Locale.getDefault().getLanguage()));
                if (getRequest().contains("name")) {
                    data.put("name", getRequest().getString("name"));
                }
                if (getRequest().contains("photo_url")) {
                    data.put("photo_url", getRequest().getString("photo_url"));
                }
                if (getRequest().contains("region")) {
                    data.put("region", getRequest().getString("region"));
                }
                if (getRequest().contains("user_id")) {
                    // user_id is read from the request as an int and sent as a JSON number, unlike
                    // the string fields around it.
                    data.put("user_id", getRequest().getInt("user_id"));
                }

                // Profile fields travel nested under data, not beside access_token. A request with
                // login and email therefore yields access_token, service and a data object holding
                // login, email and lang.
                params.put("data", data);
            }

            // Reached only in the branch without a code.
            params.put("service", getRequest().getString("service"));

            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
