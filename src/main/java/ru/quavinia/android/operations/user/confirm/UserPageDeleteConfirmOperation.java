/*
 * Sends a confirmation code with the "confirm-delete" command and turns the reply into a Bundle
 * carrying a boolean "confirmed". The constructor passes "confirm" to SingleOperation, the same
 * value the other confirm operations use, while getCommand tells them apart. getParams reads
 * "code" from the request. parseResponse extends the base class bundle and reports bad JSON as an
 * APIException.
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

public class UserPageDeleteConfirmOperation extends SingleOperation {
    public UserPageDeleteConfirmOperation() {
        super("confirm");
    }

    @Override
    protected Bundle parseResponse(Object object) throws CustomRequestException {
        Bundle bundle = super.parseResponse(object);

        try {
            JSONObject response = (JSONObject) object;

            // Missing or null "confirmed" gives false; only a value getBoolean accepts, such as
            // true or "true", can give true.
            bundle.putBoolean("confirmed", !response.isNull("confirmed") && response.getBoolean("confirmed"));
        } catch (JSONException ex) {
            Log.d("JSONException", ex.toString());
            ThrowableExtension.printStackTrace(ex);
            // Rethrown as APIException(0, "JSONException"), so callers never receive the raw
            // JSONException from this method.
            throw new APIException(0, "JSONException");
        }

        return bundle;
    }

    @Override
    public String getCommand() {
        return "confirm-delete";
    }

    @Override
    public JSONObject getParams() {
        try {
            JSONObject object = new JSONObject();

            // The request must hold a "code" string; its value is copied into the body unchanged.
            object.put("code", this.getRequest().getString("code"));

            return object;
        } catch (JSONException ex) {
            ThrowableExtension.printStackTrace(ex);
            return null;
        }
    }
}
