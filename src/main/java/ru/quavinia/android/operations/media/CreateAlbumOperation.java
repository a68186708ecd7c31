/*
 * Creates a photo album called "name" for "login" via "user/photos".
 */
package ru.quavinia.android.operations.media;

import ru.quavinia.android.operations.ParamsOperation;

public class CreateAlbumOperation extends ParamsOperation {

    public CreateAlbumOperation() {
        super("user/photos", "create-album", "login", "name");
    }
}
