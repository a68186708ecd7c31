/*
 * Reads the "util"/"configuration" answer and copies the bonus and contest fields into the result
 * only when the server sent them.
 */
package ru.quavinia.android.operations.configuration;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

import ru.quavinia.android.operations.ParamsOperation;

/**
 * Current coin bonus (coefficient and image) and the running contest (title and its one-segment
 * URL path). Keys the server leaves out stay out of the bundle.
 */
public class UtilConfigurationOperation extends ParamsOperation {

    public UtilConfigurationOperation() {
        super("util", "configuration");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        JSONObject json = (JSONObject) response;
        // isNull is true for both absent and JSON-null keys, so the fallback 1 only applies when
        // bonus_coef is present but not a number.
        if (!json.isNull("bonus_coef")) result.putDouble("bonus_coef", json.optDouble("bonus_coef", 1));
        for (String key : new String[]{"bonus_image_url", "competition_title", "competition_url"}) {
            if (!json.isNull(key)) result.putString(key, json.optString(key));
        }
        return result;
    }
}
