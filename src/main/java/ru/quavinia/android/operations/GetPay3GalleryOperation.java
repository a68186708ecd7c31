/*
 * Sends the pay-invoice action to pay/gallery with the request's invoice_id as a long. Since
 * parseResponse is not overridden, the result is whatever the base class builds.
 */
package ru.quavinia.android.operations;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetPay3GalleryOperation extends SingleOperation {

    public GetPay3GalleryOperation() {
        super("pay/gallery");
    }

    @Override
    public String getAction() {
        return "pay-invoice";
    }

    @Override
    public JSONObject getParams() {

        try {
            JSONObject retValue = new JSONObject();
            retValue.put ("invoice_id", getRequest().getLong("invoice_id"));
            return retValue;
        } catch (JSONException ignored) {
            return null;
        }
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }
}
