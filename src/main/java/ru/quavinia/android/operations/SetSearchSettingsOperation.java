/*
 * Sends a search form string as flat params under resource search, using action set-settings by
 * default or the action a subclass passes in.
 */
package ru.quavinia.android.operations;

import org.json.JSONObject;

import ru.quavinia.android.utils.JsonHelper;

/**
 * Saves the search settings. The request's "SETTINGS_FIELD" is a form string
 * ("online=on&newbly=&age_from=18&...") that is sent as flat params.
 */
public class SetSearchSettingsOperation extends SingleOperation {
    private final String action;

    public SetSearchSettingsOperation() {
        this("set-settings");
    }

    protected SetSearchSettingsOperation(String action) {
        super("search");
        this.action = action;
    }

    @Override
    public String getMethodName() {
        return action;
    }

    @Override
    public JSONObject getParams() {
        try {
            // Any exception while reading SETTINGS_FIELD or converting it yields null params.
            return JsonHelper.toJsonObject(getRequest().getString("SETTINGS_FIELD"));
        } catch (Exception e) {
            return null;
        }
    }
}
