/*
 * Deletes a photo via "user/photos"/"photo-remove" and passes on the replacement avatar when the
 * server names one.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

import ru.quavinia.android.operations.ParamsOperation;

/**
 * Deletes a photo. When it was the avatar, the answer may name the new one in "new_avatar".
 */
public class PhotoRemoveOperation extends ParamsOperation {

    public PhotoRemoveOperation() {
        super("user/photos", "photo-remove", "login", "#photo_id");
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        JSONObject json = (JSONObject) response;
        // The key goes into the bundle only when the server sent a non-null value, so its absence
        // means no new avatar was given.
        if (json.has("new_avatar") && !json.isNull("new_avatar")) {
            result.putString("new_avatar", json.optString("new_avatar"));
        }
        return result;
    }
}
