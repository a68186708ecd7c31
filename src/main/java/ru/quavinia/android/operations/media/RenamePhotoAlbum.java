/*
 * Renames album "album_id" of "login" to "name" through "user/photos".
 */
package ru.quavinia.android.operations.media;

import ru.quavinia.android.operations.ParamsOperation;

public class RenamePhotoAlbum extends ParamsOperation {

    public RenamePhotoAlbum() {
        super("user/photos", "rename-album", "login", "album_id", "name");
    }
}
