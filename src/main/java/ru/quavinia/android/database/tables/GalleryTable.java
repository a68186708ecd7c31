/*
 * Creates and drops the gallery table. Creation takes two statements: the table with four columns,
 * then an alter that adds the integer som column, which together give the five names listed in
 * COLUMNS.
 */
package ru.quavinia.android.database.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class GalleryTable {

    public static final String[] COLUMNS = new String[]{"_id", "login", "avatar_100", "avatar_180", "som"};
    
    public static void createTable(SQLiteDatabase db) {
        // _id is declared UNIQUE, so inserting a second row with an id already present fails.
        String string = "create table if not exists gallery(_id integer UNIQUE, login text, avatar_100 text, avatar_180 text);";

        Crashlytics.log(Log.DEBUG, "GalleryTable", String.format("Create table: %s ", string));
        db.execSQL(string);

        Crashlytics.log(Log.DEBUG, "GalleryTable", String.format("Add column to table: %s ", string));
        db.execSQL(String.format("alter table %s add column %s integer", "gallery", "som"));
    }

    public static void dropTable(SQLiteDatabase db) {
        Crashlytics.log(Log.DEBUG, "GalleryTable", String.format("Drop table: %s", "gallery"));
        db.execSQL(String.format("drop table if exists %s", "gallery"));
    }
}
