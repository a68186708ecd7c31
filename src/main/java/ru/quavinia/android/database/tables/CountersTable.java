/*
 * Creates the counters table, seeds it with five typed counter rows that all start at zero, and
 * drops it. Both methods write straight to the open database they are given, and each step is
 * logged to Crashlytics before it runs.
 */
package ru.quavinia.android.database.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class CountersTable {

    public static final String[] COLUMNS = new String[]{"_id", "type", "count"};
    
    public static void createTable(SQLiteDatabase db) {
        String string = "create table if not exists counters(_id integer, type text, count integer);";

        Crashlytics.log(Log.DEBUG, "CountersTable", String.format("Create table: %s", string));
        db.execSQL(string);

        Crashlytics.log(Log.DEBUG, "CountersTable", String.format("Populate table: %s", "counters"));
        ContentValues values = new ContentValues();

        // One ContentValues is reused for every row. Each put replaces the previous value for that
        // key, so each insert carries exactly the three values set just before it.
        values.put("_id", 1);
        values.put("type", "messages");
        values.put("count", 0);
        db.insert("counters", null, values);

        values.put("_id", 2);
        values.put("type", "guests");
        values.put("count", 0);
        db.insert("counters", null, values);

        values.put("_id", 3);
        values.put("type", "notifications");
        values.put("count", 0);
        db.insert("counters", null, values);

        values.put("_id", 4);
        values.put("type", "cash");
        values.put("count", 0);
        db.insert("counters", null, values);

        // Row ids run from 1 to 5 in this order: messages, guests, notifications, cash and bonus.
        values.put("_id", 5);
        values.put("type", "bonus");
        values.put("count", 0);
        db.insert("counters", null, values);
    }

    public static void dropTable(SQLiteDatabase db) {
        Crashlytics.log(Log.DEBUG, "CountersTable", String.format("Drop table: %s", "counters"));
        db.execSQL(String.format("drop table if exists %s", "counters"));
    }
}
