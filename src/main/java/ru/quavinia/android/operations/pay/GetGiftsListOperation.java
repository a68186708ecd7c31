/*
 * Asks pay/surprise with no action for the gifts available to a login and turns each JSON item
 * into a Surprise, stored as a parcelable list under the same key the server uses.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Surprise;
import ru.quavinia.android.operations.ParamsOperation;

/**
 * The gifts that can be sent to "login", as "surprises": a list of Surprise from the server's
 * [{id, image_url, price}] (price in coins, 0 for a free gift).
 */
public class GetGiftsListOperation extends ParamsOperation {

    public GetGiftsListOperation() {
        super("pay/surprise", null, "login");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            // Without a surprises array, or with any item missing id or image_url, JSONException
            // aborts the whole list and surfaces as an APIException, so one bad item hides every
            // gift.
            JSONArray items = ((JSONObject) response).getJSONArray("surprises");
            ArrayList<Surprise> surprises = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // A missing price becomes 0 through optInt, which makes that gift look the same as
                // a free one.
                surprises.add(new Surprise(item.getString("id"), item.getString("image_url"),
                        item.optInt("price")));
            }
            result.putParcelableArrayList("surprises", surprises);
        } catch (JSONException e) {
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
