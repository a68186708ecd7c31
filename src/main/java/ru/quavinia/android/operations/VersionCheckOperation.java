/*
 * Asks the "util" service's "version-check" method about this build and copies the answer's
 * action, message and url into the result bundle after the base processing.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

/**
 * Asks whether this app build ("app_uid", "#version") is still fine. "action" is none, alert,
 * confirm or redirect, with the text to show and the URL to open.
 */
public class VersionCheckOperation extends ParamsOperation {

    public VersionCheckOperation() {
        super("util", "version-check", "app_uid", "#version");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        JSONObject json = (JSONObject) response;
        // A missing action becomes "none", so callers always get a non-null value to switch on;
        // message and url fall back to empty strings.
        result.putString("action", json.optString("action", "none"));
        result.putString("message", json.optString("message"));
        result.putString("url", json.optString("url"));
        return result;
    }
}
