/*
 * Moves a photo of "login" into album "album_id" via "user/photos"/"photo-move".
 */
package ru.quavinia.android.operations.media;

import ru.quavinia.android.operations.ParamsOperation;

public class PhotoMoveOperation extends ParamsOperation {

    public PhotoMoveOperation() {
        super("user/photos", "photo-move", "login", "#photo_id", "album_id");
    }
}
