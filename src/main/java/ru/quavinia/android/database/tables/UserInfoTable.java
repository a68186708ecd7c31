/*
 * Creates the user_info key-value table and seeds five rows, each pairing a type name with a text
 * value, and drops the table on request. Every value is stored as text, including the flags.
 */
package ru.quavinia.android.database.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class UserInfoTable {

    public static String[] COLUMNS = new String[]{"_id", "type", "value"};
    
    public static void createTable(SQLiteDatabase db) {
        String string = "create table if not exists user_info(_id integer, type text, value text);";

        Crashlytics.log(Log.DEBUG, "UserInfoTable", String.format("Create table: %s", string));
        db.execSQL(string);

        Crashlytics.log(Log.DEBUG, "UserInfoTable", String.format("Populate table: %s", "user_info"));
        ContentValues values = new ContentValues();

        // The shared ContentValues is overwritten key by key before each insert, so every row gets
        // its own id, type and value.
        values.put("_id", 1);
        values.put("type", "name");
        values.put("value", "");
        db.insert("user_info", null, values);

        values.put("_id", 2);
        values.put("type", "place");
        values.put("value", "");
        db.insert("user_info", null, values);

        values.put("_id", 3);
        values.put("type", "suggest_up");
        // Flags are stored as the string false rather than a number because value is a text
        // column. The name, place and avatar rows start as empty strings.
        values.put("value", "false");
        db.insert("user_info", null, values);

        values.put("_id", 4);
        values.put("type", "suggest_vip");
        values.put("value", "false");
        db.insert("user_info", null, values);

        values.put("_id", 5);
        values.put("type", "avatar");
        values.put("value", "");
        db.insert("user_info", null, values);
    }

    public static void dropTable(SQLiteDatabase db) {
        Crashlytics.log(Log.DEBUG, "UserInfoTable", String.format("Drop table: %s", "user_info"));
        db.execSQL(String.format("drop table if exists %s", "user_info"));
    }
}
