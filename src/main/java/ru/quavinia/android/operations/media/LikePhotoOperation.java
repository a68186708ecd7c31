/*
 * Sends a like, or through subclasses another "user/photo" action, and returns the photo's updated
 * like count.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONObject;

import ru.quavinia.android.operations.ParamsOperation;

/**
 * Likes a photo of the user "login". "count" is the photo's like count after the change.
 */
public class LikePhotoOperation extends ParamsOperation {

    public LikePhotoOperation() {
        this("like", "login", "#photo_id");
    }

    /**
     * Subclasses choose the action name and request keys; DislikePhotoOperation passes "dislike"
     * here.
     */
    protected LikePhotoOperation(String action, String... keys) {
        super("user/photo", action, keys);
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        // A missing count gives 0 rather than an error.
        result.putLong("count", ((JSONObject) response).optLong("count"));
        return result;
    }
}
