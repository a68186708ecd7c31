/*
 * Requests one history page from pay/cash and passes the history array on as JSON text rather than
 * as parsed objects.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.quavinia.android.operations.ParamsOperation;

/**
 * One page ("page", from 1) of the coin history. "history" is the JSON text of the entries
 * (description, money, is_income, is_cash_pay, tms), readable as model.cash.CashHistory.
 */
public class GetPayCashHistoryOperation extends ParamsOperation {

    public GetPayCashHistoryOperation() {
        super("pay/cash", "history", "#page");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        // A missing or non-array history becomes the text [] so the value is always a parseable
        // JSON array.
        JSONArray history = ((JSONObject) response).optJSONArray("history");
        result.putString("history", history == null ? "[]" : history.toString());
        return result;
    }
}
