/*
 * Deletes album "album_id" of "login" through "user/photos"/"delete-album".
 */
package ru.quavinia.android.operations.media;

import ru.quavinia.android.operations.ParamsOperation;

public class DeletePhotoAlbum extends ParamsOperation {

    public DeletePhotoAlbum() {
        super("user/photos", "delete-album", "login", "album_id");
    }
}
