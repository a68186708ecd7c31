/*
 * Loads the contacts of a folder from "messages/contact-list" and returns them as a list of
 * Contact objects under "contacts". buildParams sends the unread flag, the folder, an optional
 * filter and, when positive, the last message id. parseResponse accepts the contacts either as a
 * keyed object or as an array and passes each entry to parseContact.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Contact;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public final class ContactListOperation extends SingleOperation {

    public ContactListOperation() {
        super("messages/contact-list");
    }

    /**
     * Online state, last seen time, video chat setting, avatars, states and the moderated and
     * strawberry flags are optional, and default to false, null or an empty list. Login, name,
     * age, sex, the two counters and last_message_id are required, and a missing one throws
     * JSONException.
     */
    private Contact parseContact(JSONObject jsonContact) throws JSONException {

        boolean online = false;

        try {
            online = jsonContact.getBoolean("is_online");
        } catch (JSONException ignore) {
        }

        String lastSeen = null;
        try {
            lastSeen = jsonContact.getString("last_seen");
        } catch (JSONException ignore) {
        }

        String videochatAllow = null;
        try {
            videochatAllow = jsonContact.getString("videochat_allow");
        } catch (JSONException ignore) {
        }
        ArrayList<String> states = new ArrayList<>();
        if(jsonContact.has("state"))
            states.addAll(JsonHelper.jsonArrayToList(jsonContact.getJSONArray("state")));

        // Age is read as an int and narrowed to short, so a value such as 30 passes unchanged
        // while values outside the short range would wrap.
        return new Contact(
                jsonContact.getString("login"),
                jsonContact.getString("name"),
                (short) jsonContact.getInt("age"),
                jsonContact.getString("sex"),
                online,
                videochatAllow,
                lastSeen,
                jsonContact.has("avatar_100") ? jsonContact.getString("avatar_100") : null,
                jsonContact.has("avatar_180") ? jsonContact.getString("avatar_180") : null,
                jsonContact.getInt("count_total"),
                jsonContact.getInt("count_unread"),
                jsonContact.getLong("last_message_id"),
                states,
                jsonContact.has("moderated") && jsonContact.getBoolean("moderated"),
                jsonContact.has("strawberry") && jsonContact.getBoolean("strawberry")
        );
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle result = super.parseResponse(response);

        try {
            ArrayList<Contact> contacts = new ArrayList<>();
            JSONObject jsonResponse = (JSONObject) response;

            // Parse all the returned data as objects and put them in the Bundle.
            Object contactsObject = jsonResponse.get("contacts");
            // In object form the keys are ignored and only the values are parsed, in the
            // iterator's order. A value that is neither an object nor an array yields an empty
            // list, but a reply without "contacts" ends in APIException.
            if (contactsObject instanceof JSONObject) {
                JSONObject contactsJSONObject = (JSONObject) contactsObject;
                Iterator<String> keys = contactsJSONObject.keys();
                while (keys.hasNext()) {
                    JSONObject jsonContact = (JSONObject) contactsJSONObject.get(keys.next());
                    contacts.add(parseContact(jsonContact));
                }
            } else if (contactsObject instanceof JSONArray) {
                JSONArray contactsJSONArray = (JSONArray) contactsObject;
                for (int i = 0; i < contactsJSONArray.length(); i++) {
                    JSONObject jsonContact = contactsJSONArray.getJSONObject(i);
                    contacts.add(parseContact(jsonContact));
                }
            }

            result.putParcelableArrayList("contacts", contacts);
            return result;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }

    @Override
    public JSONObject buildParams() {
        JSONObject r;
        try {
            r = new JSONObject();
            // unread, last_message_id and folder are read in one block, and a failure among them
            // makes the params null; last_message_id is sent only when above zero, so a value of 0
            // omits it.
            r.put("unread", getRequest().getBoolean("unread"));
            long lmi = getRequest().getLong("last_message_id");
            if (lmi > 0)
                r.put("last_message_id", lmi);
            r.put("folder", getRequest().getString("folder"));
        } catch (JSONException ignore) {
            return null;
        }
        // filter is handled in its own try, so a failure there leaves the rest of the params
        // intact.
        try {
            r.put("filter", getRequest().getString("filter"));
        } catch (JSONException ignore) {
        }
        return r;
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }
}
