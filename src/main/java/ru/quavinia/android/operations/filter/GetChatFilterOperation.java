/*
 * Fetches the chat filter from "messages/filter"/"get" and hands the answer's "filter" object to
 * ChatFilterSettingsReader. What the reader returns is stored as the "filter" parcelable.
 */
package ru.quavinia.android.operations.filter;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.ParamsOperation;
import ru.quavinia.android.readers.ChatFilterSettingsReader;

/**
 * Who may write to the user: the server's "filter" read into a FilterSetting under "filter".
 */
public class GetChatFilterOperation extends ParamsOperation {

    public GetChatFilterOperation() {
        super("messages/filter", "get");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            JSONObject filter = ((JSONObject) response).getJSONObject("filter");
            result.putParcelable("filter", new ChatFilterSettingsReader().read(filter));
        } catch (JSONException e) {
            // A missing or non-object "filter" ends the call with APIException, so a successful
            // result always carries "filter".
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
