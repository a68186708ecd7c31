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
            if (getRequest().a("code")) {
                // In this flow, service, mobile, state, login and email all go at the top level
                // and the method returns early. The service put at the end runs only in the token
                // flow.
                params.put("code", getRequest().f("code"));

                params.put("service", getRequest().f("service"));
                params.put("mobile", getRequest().b("mobile"));
                if (getRequest().a("state")) {
                    params.put("state", getRequest().f("state"));
                }

                if (getRequest().a("login")) {
                    params.put("login", getRequest().f("login"));
                }
                if (getRequest().a("email")) {
                    params.put("email", getRequest().f("email"));
                }

                return params;
            } else {
                // Without a code, the access token is optional. Profile fields are nested under
                // "data" rather than placed at the top level.
                if (getRequest().a("access_token")) {
                    params.put("access_token", getRequest().f("access_token"));
                }

                // profile data from the social service
                JSONObject data = new JSONObject();

                if (getRequest().a("login")) {
                    data.put("login", getRequest().f("login"));
                }
                if (getRequest().a("email")) {
                    data.put("email", getRequest().f("email"));
                }
                if (getRequest().a("avatar_url")) {
                    data.put("avatar_url", getRequest().f("avatar_url"));
                }
                if (getRequest().a("birthday")) {
                    data.put("birthday", getRequest().f("birthday"));
                }
                if (getRequest().a("city")) {
                    data.put("city", getRequest().f("city"));
                }
                if (getRequest().a("country")) {
                    data.put("country", getRequest().f("country"));
                }
                if (getRequest().a("gender")) {
                    data.put("gender", getRequest().f("gender"));
                }
                // lang is always sent, taken from the device locale through LangHelper, even when
                // no other profile field is present.
                data.put("lang", LangHelper.a(Locale.getDefault().getLanguage()));
                if (getRequest().a("name")) {
                    data.put("name", getRequest().f("name"));
                }
                if (getRequest().a("photo_url")) {
                    data.put("photo_url", getRequest().f("photo_url"));
                }
                if (getRequest().a("region")) {
                    data.put("region", getRequest().f("region"));
                }
                if (getRequest().a("user_id")) {
                    // user_id is read with d rather than f, unlike every other profile field in
                    // this object.
                    data.put("user_id", getRequest().d("user_id"));
                }

                params.put("data", data);
            }

            // Service is required in the token flow. It sits beside access_token and data, not
            // inside data.
            params.put("service", getRequest().f("service"));

            return params;
        } catch (JSONException e) {
            return null;
        }
    }
}
