/*
 * A subclass supplies a table name and its content uri. Query, update and delete first pass the
 * uri and selection through where(), which subclasses may override, then act on DbHelper's
 * writable database. Every write that changes at least one row notifies the table uri, which is
 * also the notification uri of query cursors, so open cursors reload.
 */
package ru.quavinia.android.database.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import ru.quavinia.android.database.DbHelper;

/**
 * Provider over one table of DbHelper's database. The table uri lists all rows; the table uri
 * with an id appended ("…/5") addresses the row with that _id. Observers of the table uri are
 * told about every change.
 */
abstract class TableContentProvider extends ContentProvider {

    private final String table;
    private final Uri tableUri;

    TableContentProvider(String table, Uri tableUri) {
        this.table = table;
        this.tableUri = tableUri;
    }

    @Override
    public boolean onCreate() {
        // Nothing to open here; the database is fetched from DbHelper on each call.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return (isRowUri(uri) ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.")
                + tableUri.getAuthority() + "." + table;
    }

    private SQLiteDatabase db() {
        return DbHelper.getInstance(getContext()).getWritableDatabase();
    }

    private static boolean isRowUri(Uri uri) {
        // The table uri has one path segment, so any uri with more, such as ".../gallery/5",
        // counts as a row uri.
        return uri.getPathSegments().size() > 1;
    }

    /** A selection with its arguments. */
    static final class Where {
        final String selection;
        final String[] args;

        Where(String selection, String[] args) {
            this.selection = selection;
            this.args = args;
        }
    }

    /** For a row uri the selection is joined with "_id = ?" and the id appended to the arguments. */
    Where where(Uri uri, String selection, String[] selectionArgs) {
        if (!isRowUri(uri)) {
            return new Where(selection, selectionArgs);
        }
        String id = String.valueOf(ContentUris.parseId(uri));
        // The caller's selection is parenthesised so an OR inside it cannot escape the id
        // condition. For example, "a = ? OR b = ?" with {x, y} on ".../5" becomes "(a = ? OR b =
        // ?) AND _id = ?" with {x, y, "5"}.
        String rowSelection = TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
        if (selectionArgs == null || selectionArgs.length == 0) {
            return new Where(rowSelection, new String[]{id});
        }
        // The id goes last because its placeholder is the last one in the joined selection.
        String[] args = new String[selectionArgs.length + 1];
        System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        args[selectionArgs.length] = id;
        return new Where(rowSelection, args);
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(tableUri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Where where = where(uri, selection, selectionArgs);
        Cursor cursor = db().query(table, projection, where.selection, where.args, null, null, sortOrder);
        // Registering the table uri rather than the requested one means a change to any row
        // refreshes every cursor on this table.
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Replace on conflict turns a clash on a unique key into an overwrite. A result of -1
        // means failure, which is reported as null with no notification.
        long id = db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id == -1) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(tableUri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = db();
        int count = 0;
        // The whole batch runs in one transaction, so an exception mid-loop rolls back earlier
        // rows and observers are notified only once. Null entries and rows that fail to insert are
        // skipped and not counted.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (value != null && db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        int count = db().update(table, values, where.selection, where.args);
        // Notifies only when rows changed, so a no-op update or delete does not make cursors
        // requery.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        int count = db().delete(table, where.selection, where.args);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }
}
