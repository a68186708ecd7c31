/*
 * Base for table-driven operations: a subclass only names a resource, an action and key specs, and
 * getParams builds the params object from the current request each time it is called.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An operation on a fixed resource and action whose params are the listed request values. A key
 * is sent as text, or as a boolean when written "!key", or as a number when written "#key". Keys
 * the request does not hold are left out.
 */
public class ParamsOperation extends SingleOperation {
    private final String action;
    private final String[] keys;

    public ParamsOperation(String resource, String action, String... keys) {
        super(resource);
        this.action = action;
        this.keys = keys;
    }

    @Override
    public String getMethodName() {
        return action;
    }

    @Override
    public JSONObject getParams() {
        try {
            JSONObject params = new JSONObject();
            for (String key : keys) {
                char type = key.charAt(0);
                // The first character picks the type and is stripped from the sent name, so
                // "#page" sends page as a long and "!full" sends full as a boolean. Each key must
                // be non-empty because charAt(0) is read.
                String name = type == '!' || type == '#' ? key.substring(1) : key;
                // Absent keys are skipped, so the server sees them unset rather than as default
                // values.
                if (!getRequest().contains(name)) continue;
                if (type == '!') {
                    params.put(name, getRequest().getBoolean(name));
                } else if (type == '#') {
                    params.put(name, getRequest().getLong(name));
                } else {
                    params.put(name, getRequest().getValue(name));
                }
            }
            return params;
        } catch (JSONException e) {
            // A failed put yields null params instead of a partial object.
            return null;
        }
    }
}
