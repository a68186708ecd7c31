/*
 * Moves a set of contacts into a folder via "messages/contact-list" with method "contact-move".
 * The contacts arrive as a string array inside a Bundle stored under "bundle_contacts" in the
 * request. They are copied in order into a JSON array sent as "contacts", alongside "folder".
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public final class ContactMoveOperation extends SingleOperation {

    public ContactMoveOperation() {
        super("messages/contact-list");
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle result = super.parseResponse(response);
        return result;
    }

    @Override
    public String getMethodName() {
        return "contact-move";
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject r = new JSONObject();

            Request req = getRequest();
            // The array is nested in a Bundle parcelable, so both the Bundle and its "contacts"
            // entry must be present before the loop can run.
            Bundle b = (Bundle) req.getParcelable("bundle_contacts");
            String[] l = b.getStringArray("contacts");

            JSONArray contacts = new JSONArray();
            for (String c : l) {
                contacts.put(c);
            }

            r.put("folder", getRequest().getString("folder"));
            r.put("contacts", contacts);
            return r;
        } catch (JSONException ignore) {
        }
        return null;
    }
    @Override
    public JSONArray getArrayParams() {
        return null;
    }
}
