/*
 * Binds TableContentProvider to the gallery table and its content uri, and widens where() so a
 * caller can address a row by its id alone in the selection.
 */
package ru.quavinia.android.database.contentprovider;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The gallery table (GalleryTable): _id, login, avatar_100, avatar_180, som.
 */
public class GalleryContentProvider extends TableContentProvider {

    public static final String AUTHORITY = "ru.quavinia.android.gallery";
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/gallery");

    public GalleryContentProvider() {
        super("gallery", contentUri);
    }

    /** A selection that is only a number, as the comet gallery-del passes it, is that photo's _id. */
    @Override
    Where where(Uri uri, String selection, String[] selectionArgs) {
        // For example, selection "42" becomes "_id = ?" with args {"42"}, and any passed
        // selectionArgs are dropped; a row uri still gets its own _id condition from the
        // superclass.
        if (!TextUtils.isEmpty(selection) && TextUtils.isDigitsOnly(selection)) {
            return super.where(uri, "_id = ?", new String[]{selection});
        }
        return super.where(uri, selection, selectionArgs);
    }
}
