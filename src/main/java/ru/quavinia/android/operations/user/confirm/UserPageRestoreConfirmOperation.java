/*
 * Builds the "confirm-restore" request from the request's "code" value and reads a "confirmed"
 * flag from the reply. The flow is the same as the other confirm operations: SingleOperation
 * receives "confirm" at construction and later calls getCommand, getParams and parseResponse. The
 * parsed flag is added to the bundle the base class returns. A value that cannot be read as a
 * boolean becomes an APIException.
 */
package ru.quavinia.android.operations.user.confirm;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class UserPageRestoreConfirmOperation extends SingleOperation {

    public UserPageRestoreConfirmOperation() {
        super("confirm");
    }

    @Override
    protected Bundle parseResponse(Object object) throws CustomRequestException {
        Bundle bundle = super.parseResponse(object);

        try {
            JSONObject response = (JSONObject) object;

            // Example: {"confirmed":true} stores true; {} or {"confirmed":null} stores false
            // because isNull short-circuits before getBoolean.
            bundle.putBoolean("confirmed", !response.isNull("confirmed") && response.getBoolean("confirmed"));
        } catch (JSONException ex) {
            Log.d("JSONException", ex.toString());
            ThrowableExtension.printStackTrace(ex);
            // Turns a JSON parse failure into an APIException with code 0, so the failure stays
            // within what parseResponse declares.
            throw new APIException(0, "JSONException");
        }

        return bundle;
    }

    @Override
    public String getCommand() {
        return "confirm-restore";
    }

    @Override
    public JSONObject getParams() {
        try {
            JSONObject object = new JSONObject();

            object.put("code", this.getRequest().getString("code"));

            // Body is a single-key object such as {"code": "..."}; if put throws JSONException,
            // getParams returns null.
            return object;
        } catch (JSONException ex) {
            ThrowableExtension.printStackTrace(ex);
            return null;
        }
    }
}
