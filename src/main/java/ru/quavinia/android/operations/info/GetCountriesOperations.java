/*
 * Fetches a geo list from "info/geo/<kind>" and splits its entries into parallel id and name lists
 * whose keys are built from the same kind. Subclasses pick the kind and the request keys. Index i
 * in both lists always describes the same entry.
 */
package ru.quavinia.android.operations.info;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.ParamsOperation;

/**
 * Geo list in the language "lang": the server's "country" entries ({country_id, country}) become
 * two parallel lists, country_ids_additional and country_names_additional, in server order.
 */
public class GetCountriesOperations extends ParamsOperation {
    /**
     * Used three ways: as the URL segment, the answer array's name and the field prefix. For
     * "region", it reads each item's "region_id" and "region" into region_ids_additional and
     * region_names_additional.
     */
    private final String kind;

    public GetCountriesOperations() {
        this("country", "lang");
    }

    protected GetCountriesOperations(String kind, String... keys) {
        super("info/geo/" + kind, null, keys);
        this.kind = kind;
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            JSONArray items = ((JSONObject) response).getJSONArray(kind);
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ids.add(item.getString(kind + "_id"));
                names.add(item.getString(kind));
            }
            result.putStringArrayList(kind + "_ids_additional", ids);
            result.putStringArrayList(kind + "_names_additional", names);
        } catch (JSONException e) {
            // An item missing its id or name fails the whole list, so the two lists never differ
            // in length.
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
