/*
 * Opens the SQLite file through SQLiteOpenHelper as one process-wide instance, reached only
 * through getInstance because the constructor is private. On first use it creates the gallery,
 * user-info, counters and message-folder tables, and it drops and recreates all four whenever the
 * stored schema version is older than DATABASE_VERSION. The table SQL lives in the table classes.
 */
package ru.quavinia.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ru.quavinia.android.database.tables.CountersTable;
import ru.quavinia.android.database.tables.GalleryTable;
import ru.quavinia.android.database.tables.MessagesFolderTable;
import ru.quavinia.android.database.tables.UserInfoTable;

/**
 * Database helper class to perform database operations
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the next open run onUpgrade, which deletes every stored row.
     */
    private static final int DATABASE_VERSION = 5;

    private static final String DATABASE_NAME = "open24.db";

    private static DbHelper instance;
    private String tag;

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.tag = this.getClass().getSimpleName();
    }

    public static synchronized DbHelper getInstance(Context context) {

        Crashlytics.log(Log.DEBUG, "DBHelper", "getInstance Called");
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }

        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an Activity
            // passed in by a caller.
            instance = new DbHelper(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    private void dropTables(SQLiteDatabase db) {
        GalleryTable.dropTable(db);
        UserInfoTable.dropTable(db);
        CountersTable.dropTable(db);
        MessagesFolderTable.dropTable(db);
    }

    private void createTables(SQLiteDatabase db) {
        GalleryTable.createTable(db);
        UserInfoTable.createTable(db);
        CountersTable.createTable(db);
        MessagesFolderTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Crashlytics.log(Log.DEBUG, tag,
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // On an upgrade from version 4 to 5, all four tables are dropped and onCreate rebuilds
        // them empty; other version pairs change nothing here.
        if (oldVersion < newVersion) {
            dropTables(db);
            onCreate(db);
        }
    }
}
