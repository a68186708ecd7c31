/*
 * Reads the pay/cash overview: the balance, the optional bonus fields and the coin packs, each
 * built into a CoinModel in the order the server sends them.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.model.cash.CoinModel;
import ru.quavinia.android.operations.ParamsOperation;

/**
 * The coin balance ("money"), the running bonus (coefficient, seconds left, title; left out when
 * there is none) and the coin packs on sale as "variants" (CoinModel), in button order.
 */
public class GetPayCashOperation extends ParamsOperation {

    public GetPayCashOperation() {
        super("pay/cash", null);
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            JSONObject json = (JSONObject) response;
            result.putInt("money", json.optInt("money"));
            // Each bonus field is put only when present and not JSON null, so callers must test
            // containsKey; a non-numeric bonus_coef falls back to 1 rather than 0.
            if (!json.isNull("bonus_coef")) result.putDouble("bonus_coef", json.optDouble("bonus_coef", 1));
            if (!json.isNull("bonus_left")) result.putInt("bonus_left", json.optInt("bonus_left"));
            if (!json.isNull("bonus_title")) result.putString("bonus_title", json.optString("bonus_title"));
            // When variants is absent the key is left out of the bundle entirely instead of
            // holding an empty list.
            JSONArray items = json.optJSONArray("variants");
            if (items != null) {
                ArrayList<CoinModel> variants = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    int coins = item.getInt("coins");
                    int bonus = item.optInt("bonus");
                    // sku and coins are required per pack; total_coins falls back to coins plus
                    // bonus, so coins 100 with bonus 20 gives 120 when the server omits it.
                    variants.add(new CoinModel(item.getString("sku"), coins, bonus,
                            item.optInt("total_coins", coins + bonus), item.optString("price")));
                }
                result.putParcelableArrayList("variants", variants);
            }
        } catch (JSONException e) {
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
