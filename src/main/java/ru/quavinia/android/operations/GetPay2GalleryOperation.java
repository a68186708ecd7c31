/*
 * Sends the pay-info action to pay/gallery with a photo id, text, photos, phone and link taken
 * from the request. It returns the invoice_id found under stat.result in the response. That value
 * uses the same key the pay-invoice operation sends.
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

public final class GetPay2GalleryOperation extends SingleOperation {

    public GetPay2GalleryOperation() {
        super("pay/gallery");
    }

    @Override
    public String getAction() {
        return "pay-info";
    }

    @Override
    public JSONObject getParams() {

        try {
            JSONObject retValue = new JSONObject();
            // photo_id and phone are read with getLong, text with getString, and photos and link
            // are passed as raw request values; a JSONException from put makes the params null.
            retValue.put ("photo_id", getRequest().getLong("photo_id"));
            retValue.put ("text", getRequest().getString("text"));
            retValue.put ("photos", getRequest().getValue ("photos"));
            retValue.put ("phone", getRequest().getLong("phone"));
            retValue.put ("link", getRequest().getValue ("link"));
            return retValue;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle b = super.parseResponse(response);
        try {
            // The invoice id sits two levels deep under stat and result. If either object or the
            // id is missing, the request fails with an APIException of code 0.
            long invoice_id = ((JSONObject) response).getJSONObject("stat").getJSONObject
                    ("result").getLong("invoice_id");
            b.putLong("invoice_id", invoice_id);
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            ThrowableExtension.printStackTrace(e);
            throw new APIException(0, "JSONException");
        }
        return b;
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

}
