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
      public String a() {
        // OR REPLACE acts on the `type` primary key, so a counter whose name already exists
        // overwrites that row.
        return "INSERT OR REPLACE INTO `counters`(`_id`,`type`,`count`) VALUES (?,?,?)";
      }

      @Override
      public void a(SupportSQLiteStatement stmt, Counter value) {
        // Bind indexes follow the placeholder order above: 1 timestamp into `_id`, 2 name into
        // `type`, 3 count.
        stmt.a(1, value.timestamp);
        if (value.name == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.name);
        }
        stmt.a(3, value.count);
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String a() {
        final String _query = "DELETE FROM counters";
        return _query;
      }
    };
  }

  @Override
  public Flowable<List<Counter>> getCounters() {
    final String _sql = "SELECT * FROM counters";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(_sql, 0);
    return RxRoom.a(database, new String[]{"counters"}, new Callable<List<Counter>>() {
      @Override
      public List<Counter> call() throws Exception {
        final Cursor _cursor = database.a(_statement);
        try {
          // Columns are found by name, so the column order of SELECT * does not matter; a missing
          // column throws.
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
          // Sized to the row count; an empty table yields an empty list.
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
          // Closed even when reading a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.b();
      }
    });
  }

  @Override
  public void insert(Counter counter) {
    database.f();
    try {
      insertAdapter.a(counter);
      // Reached only when the insert returned normally; g() runs on every path.
      database.h();
    } finally {
      database.g();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = deleteStatement.c();
    database.f();
    try {
      _stmt.a();
      database.h();
    } finally {
      database.g();
      // The statement from c() goes back to a() on every path, after g().
      deleteStatement.a(_stmt);
    }
  }
}
