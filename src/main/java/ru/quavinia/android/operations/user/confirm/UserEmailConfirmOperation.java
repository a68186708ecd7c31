/*
 * Handles the server's email confirmation response by sending a stored code and reading back
 * whether it was accepted. getParams builds the request body from the request's "code" value. The
 * base class turns the JSON answer into a Bundle, and parseResponse adds a boolean "confirmed" key
 * to it. A badly typed field becomes an APIException rather than a JSONException.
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

public class UserEmailConfirmOperation extends SingleOperation {
    public UserEmailConfirmOperation() {
        super("confirm");
    }

    @Override
    protected Bundle parseResponse(Object object) throws CustomRequestException {
        // Starts from the bundle the base class builds from the same response, so any keys it sets
        // stay alongside "confirmed".
        Bundle bundle = super.parseResponse(object);

        try {
            JSONObject response = (JSONObject) object;

            // isNull is true for an absent key as well as for JSON null, so both give false
            // without calling getBoolean; {"confirmed":"yes"} reaches getBoolean and throws.
            bundle.putBoolean("confirmed", !response.isNull("confirmed") && response.getBoolean("confirmed"));
        } catch (JSONException ex) {
            Log.d("JSONException", ex.toString());
            ThrowableExtension.printStackTrace(ex);
            // Code 0 with message "JSONException" is how a malformed "confirmed" value reaches the
            // caller.
            throw new APIException(0, "JSONException");
        }

        return bundle;
    }

    @Override
    public String getCommand() {
        return "confirm-email";
    }

    @Override
    public JSONObject getParams() {
        try {
            JSONObject object = new JSONObject();

            object.put("code", this.getRequest().getString("code"));

            return object;
        } catch (JSONException ex) {
            ThrowableExtension.printStackTrace(ex);
            // On JSONException the operation gets null params instead of an exception.
            return null;
        }
    }
}
