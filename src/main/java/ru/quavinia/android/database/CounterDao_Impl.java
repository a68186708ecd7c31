/*
 * Implements CounterDao over Room. Inserts run a prepared INSERT OR REPLACE inside a transaction,
 * and deletes reuse one shared DELETE statement. Reads return a Flowable that re-runs SELECT *
 * whenever Room reports that the counters table changed. Each Counter maps timestamp to the _id
 * column, name to type and count to count, in that order on both write and read.
 */
package ru.quavinia.android.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quavinia.android.vo.Counter;

@SuppressWarnings({"unchecked", "deprecation"})
public class CounterDao_Impl implements CounterDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertAdapter;

  private final SharedSQLiteStatement deleteStatement;

  public CounterDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Counter>(database) {
      @Override
      public String createQuery() {
        // Since type is the primary key of counters, inserting a counter whose name already exists
        // replaces that row. For example, two inserts named "likes" leave one row holding the
        // later count and timestamp.
        return "INSERT OR REPLACE INTO `counters`(`_id`,`type`,`count`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Counter value) {
        stmt.bindLong(1, value.timestamp);
        // A null name binds NULL, which the NOT NULL type column rejects, so insert() throws and
        // its transaction is not marked successful.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.count);
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM counters";
        return _query;
      }
    };
  }

  @Override
  public Flowable<List<Counter>> getCounters() {
    final String _sql = "SELECT * FROM counters";
    // The query object is acquired once per getCounters call and released only in finalize below,
    // not after each emission, because the Callable re-runs it on every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(database, new String[]{"counters"}, new Callable<List<Counter>>() {
      @Override
      public List<Counter> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
          // The list is sized to the cursor's row count, and an empty table yields an empty list
          // rather than no emission.
          final List<Counter> _result = new ArrayList<Counter>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Counter _item;
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _item = new Counter(_tmpTimestamp,_tmpName,_tmpCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insert(Counter counter) {
    database.beginTransaction();
    try {
      insertAdapter.insert(counter);
      // Reached only when the insert returned normally; endTransaction() runs on every path.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is taken before the transaction begins, so release() in finally always
    // has it to return.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The statement from acquire() goes back to release() on every path, after endTransaction().
      deleteStatement.release(_stmt);
    }
  }
}
