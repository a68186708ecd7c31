/*
 * Creates the folders table with the four columns named in COLUMNS, without seeding any rows, and
 * drops it.
 */
package ru.quavinia.android.database.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class MessagesFolderTable {

    public static String[] COLUMNS = new String[]{"_id", "name", "count", "unread"};
    
    public static void createTable(SQLiteDatabase db) {
        // count is declared as text while unread is integer, so numbers stored in count are kept
        // and read back as strings.
        String string = "create table if not exists folders(_id integer, name text, count text, unread integer);";
        Crashlytics.log(Log.DEBUG, "MessagesFolderTable", String.format("Create table: %s", "folders"));
        db.execSQL(string);
    }

    public static void dropTable(SQLiteDatabase db) {
        Crashlytics.log(Log.DEBUG, "MessagesFolderTable", String.format("Drop table: %s", "folders"));
        db.execSQL(String.format("drop table if exists %s", "folders"));
    }
}
