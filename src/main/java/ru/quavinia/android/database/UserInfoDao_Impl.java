/*
 * Implements UserInfoDao over Room for the user_info table. insert writes one UserInfo with INSERT
 * OR REPLACE inside a transaction, and deleteAll clears the table through one reusable DELETE
 * statement. getUserInfos returns a Flowable that reloads every row whenever Room sees user_info
 * change. Fields map in order: id to _id, type to type and value to value.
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

import ru.quavinia.android.vo.UserInfo;

@SuppressWarnings({"unchecked", "deprecation"})
public class UserInfoDao_Impl implements UserInfoDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertAdapter;

  private final SharedSQLiteStatement deleteStatement;

  public UserInfoDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<UserInfo>(database) {
      @Override
      public String createQuery() {
        // type is the primary key, so storing a second UserInfo with the same type replaces the
        // first. For example, two inserts of type "email" keep only the later value and id.
        return "INSERT OR REPLACE INTO `user_info`(`_id`,`type`,`value`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        stmt.bindLong(1, value.id);
        // A null type binds NULL into the NOT NULL type column, so the insert fails and the
        // transaction rolls back.
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        // A null value is stored as SQL NULL, which the nullable value column accepts and the read
        // path returns as a null string.
        if (value.value == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.value);
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_info";
        return _query;
      }
    };
  }

  @Override
  public Flowable<List<UserInfo>> getUserInfos() {
    final String _sql = "SELECT * FROM user_info";
    // Acquired once and released only when the Callable is finalized, because each invalidation
    // re-runs the same query through it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(database, new String[]{"user_info"}, new Callable<List<UserInfo>>() {
      @Override
      public List<UserInfo> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
          // An empty table gives an empty list, not a missing emission.
          final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserInfo _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _item = new UserInfo(_tmpId,_tmpType,_tmpValue);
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
  public void insert(UserInfo userInfo) {
    database.beginTransaction();
    try {
      insertAdapter.insert(userInfo);
      // Reached only when the insert returned normally; endTransaction() runs on every path.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Taken before beginTransaction, so the finally block always has a statement to hand back.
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
