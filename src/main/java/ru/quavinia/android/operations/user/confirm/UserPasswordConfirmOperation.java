/*
 * Sends a confirmation code under the "confirm-password" command and reports in a Bundle whether
 * the server answered with confirmed set to true. getParams supplies the body from the request's
 * "code" entry. parseResponse first lets SingleOperation build its bundle, then adds the
 * "confirmed" boolean. Malformed values surface as APIException with code 0.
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

public class UserPasswordConfirmOperation extends SingleOperation {
    public UserPasswordConfirmOperation() {
        super("confirm");
    }

    @Override
    protected Bundle parseResponse(Object object) throws CustomRequestException {
        // The base result is kept and extended, so "confirmed" is added beside whatever
        // SingleOperation already put in.
        Bundle bundle = super.parseResponse(object);

        try {
            JSONObject response = (JSONObject) object;

            // Absent and null both read as false; a non-boolean value such as a number makes
            // getBoolean throw.
            bundle.putBoolean("confirmed", !response.isNull("confirmed") && response.getBoolean("confirmed"));
        } catch (JSONException ex) {
            Log.d("JSONException", ex.toString());
            ThrowableExtension.printStackTrace(ex);
            // The log line and stack trace come before the rethrow, so the failure is recorded
            // even when the caller handles the APIException.
            throw new APIException(0, "JSONException");
        }

        return bundle;
    }

    @Override
    public String getCommand() {
        return "confirm-password";
    }

    @Override
    public JSONObject getParams() {
        try {
            JSONObject object = new JSONObject();

            object.put("code", this.getRequest().getString("code"));

            return object;
        } catch (JSONException ex) {
            ThrowableExtension.printStackTrace(ex);
            return null;
        }
    }
}
