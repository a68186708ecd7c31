/*
 * Requests "info/attrs"/"get-car-firms" with no keys and turns the "firms" array into CarFirm
 * objects, kept in server order under "firms".
 */
package ru.quavinia.android.operations.info;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.CarFirm;
import ru.quavinia.android.operations.ParamsOperation;

/**
 * All car makers, as "firms": a list of CarFirm from the server's [{id, name}].
 */
public class InfoAttrsGetCarFirmsOperation extends ParamsOperation {

    public InfoAttrsGetCarFirmsOperation() {
        super("info/attrs", "get-car-firms");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            JSONArray items = ((JSONObject) response).getJSONArray("firms");
            ArrayList<CarFirm> firms = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Each item needs an int "id" and a string "name". getInt also accepts a numeric
                // string, while a missing field throws.
                firms.add(new CarFirm(item.getInt("id"), item.getString("name")));
            }
            result.putParcelableArrayList("firms", firms);
        } catch (JSONException e) {
            // Any malformed entry drops the whole list and surfaces as APIException, so "firms" is
            // never partly filled.
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
