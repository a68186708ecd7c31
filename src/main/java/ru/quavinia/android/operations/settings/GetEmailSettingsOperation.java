/*
 * Calls settings/email with get-settings and copies every non-null top-level field of the answer
 * into the bundle as a string under its own name.
 */
package ru.quavinia.android.operations.settings;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

import java.util.Iterator;

import ru.quavinia.android.operations.ParamsOperation;

/**
 * The old and the new e-mail with their status, error text and mail service URL, each under its
 * server name (old_email, old_email_status, new_email, ...), as in model.settings.EmailSettings.
 */
public class GetEmailSettingsOperation extends ParamsOperation {

    public GetEmailSettingsOperation() {
        super("settings/email", "get-settings");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        JSONObject json = (JSONObject) response;
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // optString turns numbers and booleans into text, so a status of 1 becomes "1"; keys
            // holding JSON null are skipped, so absent and null look the same to callers.
            if (!json.isNull(key)) result.putString(key, json.optString(key));
        }
        return result;
    }
}
