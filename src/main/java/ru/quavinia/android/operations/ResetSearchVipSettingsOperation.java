/*
 * Asks the server to reset the VIP search settings, sending no parameters, and stores the returned
 * "new_settings" object as a map under the same key.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.api.settings.API;

public class ResetSearchVipSettingsOperation extends SingleOperation {

    public ResetSearchVipSettingsOperation() {
        super("search");
    }

    @Override
    public String getMethodName() {
        return "reset-vip-settings";
    }

    @Override
    public JSONObject getParams() {
        return null;
    }

    @Override
    protected Bundle processResponse(final Object result) throws CustomRequestException {
        Bundle b = super.processResponse(result);

        // With a null result only the parent's bundle is returned.
        if(result != null){
            JSONObject res = (JSONObject) result;

            try {
                // A missing or non-object "new_settings" is reported to Crashlytics, and the
                // bundle is returned without that key.
                b.putSerializable("new_settings", API.toMap(res.getJSONObject("new_settings")));
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
        }

        return b;
    }
}
