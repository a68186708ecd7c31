/*
 * Asks registration/ip2geo for a location guess, sending full as a boolean, and always fills all
 * four Bundle keys.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

/**
 * Location guessed from the caller's IP ("full" asks for the city name too). Missing ids read as
 * "1", as in vo.GeoIPData.
 */
public class GetGeoByIPOperation extends ParamsOperation {

    public GetGeoByIPOperation() {
        super("registration", "ip2geo", "!full");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        JSONObject geo = ((JSONObject) response).optJSONObject("geo");
        // A missing geo object is treated as empty. Each id then falls back to "1" and city_name
        // to an empty string; for example, an answer of {} yields "1" for country, region and
        // city, and "" for the name.
        if (geo == null) geo = new JSONObject();
        result.putString("country_id", geo.optString("country_id", "1"));
        result.putString("region_id", geo.optString("region_id", "1"));
        result.putString("city_id", geo.optString("city_id", "1"));
        result.putString("city_name", geo.optString("city_name"));
        return result;
    }
}
