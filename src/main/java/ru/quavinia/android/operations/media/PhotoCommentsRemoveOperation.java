/*
 * Sends "user/photos"/"comments-remove" for the photo "#photo_id" of "login".
 */
package ru.quavinia.android.operations.media;

import ru.quavinia.android.operations.ParamsOperation;

public class PhotoCommentsRemoveOperation extends ParamsOperation {

    public PhotoCommentsRemoveOperation() {
        super("user/photos", "comments-remove", "login", "#photo_id");
    }
}
