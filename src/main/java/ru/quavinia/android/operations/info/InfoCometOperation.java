/*
 * Reads the long-polling settings from "info/comet" into one Comet parcelable stored under
 * "comet".
 */
package ru.quavinia.android.operations.info;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Comet;
import ru.quavinia.android.operations.ParamsOperation;

/**
 * Where and how to long-poll for pushes: host, channel prefix and suffix, the cursor query
 * parameter and the initial cursor ("login"), read from "comet" (or from the answer itself).
 */
public class InfoCometOperation extends ParamsOperation {

    public InfoCometOperation() {
        super("info/comet", null);
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        JSONObject json = ((JSONObject) response).optJSONObject("comet");
        // Accepts both answer shapes: settings nested under "comet", or sent at the top level, in
        // which case the whole answer is read.
        if (json == null) json = (JSONObject) response;
        try {
            // Only host and query_param are required; without them the call ends in APIException.
            // The prefix, suffix and login fall back to empty strings.
            result.putParcelable("comet", new Comet(json.getString("host"),
                    json.optString("channel_prefix"), json.optString("channel_suffix"),
                    json.getString("query_param"), json.optString("login")));
        } catch (JSONException e) {
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
