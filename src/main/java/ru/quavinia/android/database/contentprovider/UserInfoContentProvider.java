/*
 * Binds TableContentProvider to the user_info table under its own authority. contentUri and
 * CONTENT_URI are the same uri, and it is the uri observers are notified on.
 */
package ru.quavinia.android.database.contentprovider;

import android.net.Uri;

/**
 * The user_info key/value table (UserInfoTable): _id, type, value. Rows are changed with
 * update(contentUri, values, "type = ?", new String[]{key}).
 */
public class UserInfoContentProvider extends TableContentProvider {

    public static final String AUTHORITY = "ru.quavinia.android.userinfo";
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/user_info");
    public static final Uri CONTENT_URI = contentUri;

    public UserInfoContentProvider() {
        super("user_info", contentUri);
    }
}
