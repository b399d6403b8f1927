/*
 * Implements ComposeDao against a RoomDatabase. The constructor builds three statement adapters
 * once, each pairing an SQL string with a bind method that maps ComposeEntity getters to numbered
 * parameters. The write methods reuse these adapters inside a transaction that commits only when
 * the adapter returns without throwing. The read methods acquire a RoomSQLiteQuery, run it, map
 * cursor columns by name into ComposeTuple or ComposeEntity, and close the cursor and release the
 * query in finally blocks; queryAll instead returns its cursor open.
 */
package com.prirerix.dict.compose.dataset;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ComposeDao_Impl implements ComposeDao {
  // Every adapter and query runs against this database, and each write is wrapped in a transaction
  // on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfComposeEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfComposeEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfComposeEntity;

  public ComposeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfComposeEntity = new EntityInsertionAdapter<ComposeEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as an id that already exists, fail the
        // statement with an exception instead of replacing the row.
        return "INSERT OR ABORT INTO `compose`(`id`,`name`,`text`,`valid`,`created`,`modified`,`ext_long`,`ext_long2`,`ext_str`,`ext_str2`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ComposeEntity value) {
        // Parameter numbers follow the column list: 1 is id, 2 name, 3 text, 4 valid, 5 to 8 the
        // two timestamps and two ext longs, and 9 and 10 the ext strings.
        stmt.bindLong(1, value.getId());
        // A null string is written as SQL NULL through bindNull rather than bindString.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        final int _tmp;
        // The boolean is stored as an integer, with true as 1 and false as 0; query() reads any
        // non-zero value back as true.
        _tmp = value.isValid() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getCreated());
        stmt.bindLong(6, value.getModified());
        stmt.bindLong(7, value.getExtLong());
        stmt.bindLong(8, value.getExtLong2());
        if (value.getExtStr() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExtStr());
        }
        if (value.getExtStr2() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExtStr2());
        }
      }
    };
    this.__deletionAdapterOfComposeEntity = new EntityDeletionOrUpdateAdapter<ComposeEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, and the entity's other fields are ignored.
        return "DELETE FROM `compose` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ComposeEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfComposeEntity = new EntityDeletionOrUpdateAdapter<ComposeEntity>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice, once as the new value and once in WHERE, so the statement has 11
        // parameters.
        return "UPDATE OR ABORT `compose` SET `id` = ?,`name` = ?,`text` = ?,`valid` = ?,`created` = ?,`modified` = ?,`ext_long` = ?,`ext_long2` = ?,`ext_str` = ?,`ext_str2` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ComposeEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        final int _tmp;
        _tmp = value.isValid() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getCreated());
        stmt.bindLong(6, value.getModified());
        stmt.bindLong(7, value.getExtLong());
        stmt.bindLong(8, value.getExtLong2());
        if (value.getExtStr() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExtStr());
        }
        if (value.getExtStr2() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExtStr2());
        }
        // Parameter 11 is the WHERE id. Because it equals parameter 1, the row keeps its id, and
        // an entity whose id is not stored changes nothing.
        stmt.bindLong(11, value.getId());
      }
    };
  }

  @Override
  public void insert(ComposeEntity entity) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfComposeEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ComposeEntity entity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfComposeEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ComposeEntity entity) {
    __db.beginTransaction();
    try {
      __updateAdapterOfComposeEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Cursor queryAll() {
    final String _sql = "SELECT id FROM compose";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cursor is returned open with only the id column; the caller owns it and must close it.
    return __db.query(_statement);
  }

  @Override
  public List<ComposeTuple> getList() {
    final String _sql = "SELECT id, created, modified FROM compose ORDER BY modified DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfModified = _cursor.getColumnIndexOrThrow("modified");
      // Presized to the row count; rows arrive newest-modified first, as the SQL orders them.
      final List<ComposeTuple> _result = new ArrayList<ComposeTuple>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ComposeTuple _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        // ComposeTuple takes the id in its constructor and the timestamps through setters.
        _item = new ComposeTuple(_tmpId);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        _item.setCreated(_tmpCreated);
        final long _tmpModified;
        _tmpModified = _cursor.getLong(_cursorIndexOfModified);
        _item.setModified(_tmpModified);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both normal return and exception, so the cursor is closed and the query goes back
      // to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ComposeEntity query(int id) {
    final String _sql = "SELECT * FROM compose WHERE id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the single placeholder; parameter indices start at 1.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
      // SELECT * result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfValid = _cursor.getColumnIndexOrThrow("valid");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfModified = _cursor.getColumnIndexOrThrow("modified");
      final int _cursorIndexOfExtLong = _cursor.getColumnIndexOrThrow("ext_long");
      final int _cursorIndexOfExtLong2 = _cursor.getColumnIndexOrThrow("ext_long2");
      final int _cursorIndexOfExtStr = _cursor.getColumnIndexOrThrow("ext_str");
      final int _cursorIndexOfExtStr2 = _cursor.getColumnIndexOrThrow("ext_str2");
      final ComposeEntity _result;
      // Only the first row is read, and no match yields null rather than an exception.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        // The id, name and text go through the constructor, and the remaining columns are applied
        // with setters.
        _result = new ComposeEntity(_tmpId,_tmpName,_tmpText);
        final boolean _tmpValid;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfValid);
        // For example, a stored 1 or 2 gives true, and 0 gives false.
        _tmpValid = _tmp != 0;
        _result.setValid(_tmpValid);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        _result.setCreated(_tmpCreated);
        final long _tmpModified;
        _tmpModified = _cursor.getLong(_cursorIndexOfModified);
        _result.setModified(_tmpModified);
        final long _tmpExtLong;
        _tmpExtLong = _cursor.getLong(_cursorIndexOfExtLong);
        _result.setExtLong(_tmpExtLong);
        final long _tmpExtLong2;
        _tmpExtLong2 = _cursor.getLong(_cursorIndexOfExtLong2);
        _result.setExtLong2(_tmpExtLong2);
        final String _tmpExtStr;
        _tmpExtStr = _cursor.getString(_cursorIndexOfExtStr);
        _result.setExtStr(_tmpExtStr);
        final String _tmpExtStr2;
        _tmpExtStr2 = _cursor.getString(_cursorIndexOfExtStr2);
        _result.setExtStr2(_tmpExtStr2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
