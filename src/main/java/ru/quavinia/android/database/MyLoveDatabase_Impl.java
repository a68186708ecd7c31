/*
 * Supplies Room with the concrete database. createOpenHelper describes schema version 1, how to
 * create, drop and check the counters and user_info tables, and what to run on open. The DAO
 * accessors build each DAO once on demand and share it. The invalidation tracker watches both
 * tables, which lets the DAOs' Flowables re-query after writes, and clearAllTables empties both
 * tables while keeping the schema.
 */
package ru.quavinia.android.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class MyLoveDatabase_Impl extends MyLoveDatabase {
  private volatile CounterDao _counterDao;

  private volatile UserInfoDao _userInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version, and the two hash strings after it identify
    // the expected schema. RoomOpenHelper compares the identity hash with the one stored in
    // room_master_table when the file opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `counters`");
        _db.execSQL("DROP TABLE IF EXISTS `user_info`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Both tables key on type, not _id, so each type value appears at most once and an INSERT
        // OR REPLACE with the same type overwrites the old row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `counters` (`_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`type`))");
        // room_master_table holds the identity hash written on the next line, which later opens
        // read back to detect a schema that does not match this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5283f35793b01d577069bda1db6c5fa9\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before internalInitInvalidationTracker(_db) and the callbacks run.
        MyLoveDatabase_Impl.this.mDatabase = _db;
        MyLoveDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (MyLoveDatabase_Impl.this.mCallbacks != null) {
          // Each registered callback gets onOpen, in registration order, after the tracker is
          // ready.
          final int _size = MyLoveDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            MyLoveDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs the registered callbacks' onCreate hooks after Room has created the tables.
        if (MyLoveDatabase_Impl.this.mCallbacks != null) {
          final int _size = MyLoveDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            MyLoveDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected schema must match the CREATE statements in createAllTables() exactly: names, types, NOT
        // NULL and primary-key position.
        final HashMap<String, TableInfo.Column> _columnsCounters = new HashMap<String, TableInfo.Column>(3);
        _columnsCounters.put("_id", new TableInfo.Column("_id", "INTEGER", true, 0));
        _columnsCounters.put("type", new TableInfo.Column("type", "TEXT", true, 1));
        _columnsCounters.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCounters = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCounters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCounters = new TableInfo("counters", _columnsCounters, _foreignKeysCounters, _indicesCounters);
        final TableInfo _existingCounters = TableInfo.read(_db, "counters");
        // A mismatch stops the open with an exception listing both schemas, instead of letting
        // DAOs run against a table whose columns differ.
        if (! _infoCounters.equals(_existingCounters)) {
          throw new IllegalStateException("Migration didn't properly handle counters(ru.quavinia.android.vo.Counter).\n"
                  + " Expected:\n" + _infoCounters + "\n"
                  + " Found:\n" + _existingCounters);
        }
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsUserInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 0));
        _columnsUserInfo.put("type", new TableInfo.Column("type", "TEXT", true, 1));
        // value is the only nullable column, so a UserInfo may be stored without a value.
        _columnsUserInfo.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfo = new TableInfo("user_info", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final TableInfo _existingUserInfo = TableInfo.read(_db, "user_info");
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          throw new IllegalStateException("Migration didn't properly handle user_info(ru.quavinia.android.vo.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
      }
    }, "5283f35793b01d577069bda1db6c5fa9", "889bb8196dc01f9ea543b2f61738aff9");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `counters`");
      _db.execSQL("DELETE FROM `user_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and VACUUM run after the transaction ends, so the freed pages are
      // written back and reclaimed. VACUUM is skipped when an outer transaction is still open,
      // because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These table names must match the ones passed to RxRoom.createFlowable in the DAOs, or those
    // Flowables never re-query.
    return new InvalidationTracker(this, "counters","user_info");
  }

  @Override
  public CounterDao counterDao() {
    // Double-checked: the volatile read avoids locking once the DAO exists, and the locked recheck
    // keeps two threads from building two instances.
    if (_counterDao != null) {
      return _counterDao;
    } else {
      synchronized(this) {
        if(_counterDao == null) {
          _counterDao = new CounterDao_Impl(this);
        }
        return _counterDao;
      }
    }
  }

  @Override
  public UserInfoDao userInfoDao() {
    // Same lazy, double-checked construction as counterDao, guarded by the same lock on this.
    if (_userInfoDao != null) {
      return _userInfoDao;
    } else {
      synchronized(this) {
        if(_userInfoDao == null) {
          _userInfoDao = new UserInfoDao_Impl(this);
        }
        return _userInfoDao;
      }
    }
  }
}
