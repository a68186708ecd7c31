/*
 * Makes the photo "#photo_id" of "login" the avatar via "user/photos"/"set-avatar".
 */
package ru.quavinia.android.operations.media;

import ru.quavinia.android.operations.ParamsOperation;

public class PhotoSetAsAvatarOperation extends ParamsOperation {

    public PhotoSetAsAvatarOperation() {
        super("user/photos", "set-avatar", "login", "#photo_id");
    }
}
