/*
 * Calls pay/up without an action and copies place and in_search from the JSON answer into the
 * bundle under the same names.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.ParamsOperation;

/**
 * The user's place in the search and whether the user is shown in the search at all.
 */
public class GetForUpInformationOperation extends ParamsOperation {

    public GetForUpInformationOperation() {
        super("pay/up", null);
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            JSONObject json = (JSONObject) response;
            // place is required, so if it is missing or not a number getInt throws and the request
            // fails as an APIException, while a missing in_search just reads as false.
            result.putInt("place", json.getInt("place"));
            result.putBoolean("in_search", json.optBoolean("in_search"));
        } catch (JSONException e) {
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
