/*
 * Calls auth-link on util with url_path and domain as text. It copies the answer's url into the
 * result Bundle only when the url is present and not JSON null, so readers must handle a missing
 * url key.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

/**
 * A web link that logs the user in on "domain" and opens "url_path" there.
 */
public class GetAuthLinkOperation extends ParamsOperation {

    public GetAuthLinkOperation() {
        super("util", "auth-link", "url_path", "domain");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        JSONObject json = (JSONObject) response;
        if (!json.isNull("url")) result.putString("url", json.optString("url"));
        return result;
    }
}
