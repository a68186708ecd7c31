/*
 * Fetches site statistics from the info/stat endpoint without request parameters and copies three
 * integer counters from the response's stat object into the result Bundle under online, total and
 * new.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

public final class GetInfoOnlineOperation extends SingleOperation {

    public GetInfoOnlineOperation() {
        super("info/stat");
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        // Starts from the Bundle the base class builds, so whatever it puts there is kept
        // alongside the counters.
        Bundle b = super.parseResponse(response);
        try {
            int total = ((JSONObject) response).getJSONObject("stat").getInt("total");
            int news = ((JSONObject) response).getJSONObject("stat").getInt("new");
            int online = ((JSONObject) response).getJSONObject("stat").getInt("online");

            b.putInt("online", online);
            b.putInt("total", total);
            b.putInt("new", news);

            return b;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            ThrowableExtension.printStackTrace(e);
            // All three counters are read before any is stored, so a missing or non-integer one
            // leaves no partial counters and fails the request with an APIException of code 0.
            throw new APIException(0, "JSONException");
        }
    }

    @Override
    public JSONObject getParams() {

        return null;
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

}
