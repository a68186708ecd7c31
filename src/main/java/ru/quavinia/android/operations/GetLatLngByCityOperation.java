/*
 * Asks the util endpoint, with action location-by-city-id, for the coordinates of the city whose
 * id is in the request, and returns them as doubles lat and lng in the result Bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLatLngByCityOperation extends SingleOperation {

    public GetLatLngByCityOperation() {
        super("util");
    }

    @Override
    public String getAction() {
        return "location-by-city-id";
    }

    @Override
    public JSONObject getParams() {

        try {
            JSONObject retValue = new JSONObject();
            // The id is sent as the raw request value and is not converted to a number.
            String id = getRequest ().getValue ("city_id");
            retValue.put ("city_id", id);
            return retValue;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle b = super.parseResponse(response);
        try {
            // A missing or non-numeric field is swallowed rather than reported. If lng fails,
            // neither key is set. If only lat fails, the Bundle still carries lng.
            double lng = ((JSONObject) response).getDouble("lng");
            b.putDouble("lng", lng);
            double lat = ((JSONObject) response).getDouble("lat");
            b.putDouble("lat", lat);
        } catch (JSONException e) {
        }
        return b;
    }
}
