/*
 * Room database holding the counters and user_info tables. getInstance lazily builds one shared
 * instance over the file room_open24.db, using double-checked locking on the volatile field, and
 * the abstract accessors return the DAO for each table.
 */
package ru.quavinia.android.database;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

public abstract class MyLoveDatabase extends RoomDatabase {
    public abstract CounterDao counterDao();
    public abstract UserInfoDao userInfoDao();

    private static volatile MyLoveDatabase instance = null;
    public static MyLoveDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MyLoveDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), MyLoveDatabase.class,
                            "room_open24.db")
                            .build();
                }
            }
        }
        return instance;
    }
}
