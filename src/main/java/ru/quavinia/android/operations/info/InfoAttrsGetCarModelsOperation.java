/*
 * Requests "info/attrs"/"get-car-models" for the maker in "#firm_id" and turns the "models" array
 * into CarModel objects, kept in server order under "models".
 */
package ru.quavinia.android.operations.info;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.CarModel;
import ru.quavinia.android.operations.ParamsOperation;

/**
 * The models of the car maker "firm_id", as "models": a list of CarModel from [{id, name}].
 */
public class InfoAttrsGetCarModelsOperation extends ParamsOperation {

    public InfoAttrsGetCarModelsOperation() {
        super("info/attrs", "get-car-models", "#firm_id");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            JSONArray items = ((JSONObject) response).getJSONArray("models");
            ArrayList<CarModel> models = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Each item needs an int "id" and a string "name". getInt also accepts a numeric
                // string, while a missing field throws.
                models.add(new CarModel(item.getInt("id"), item.getString("name")));
            }
            result.putParcelableArrayList("models", models);
        } catch (JSONException e) {
            // A single malformed model or a missing "models" array fails the whole call, so
            // "models" is never partly filled.
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
