/*
 * Implements MemoDao on a RoomDatabase. The constructor builds three statement adapters, each
 * pairing its SQL with a bind routine that copies MemoEntity fields into 1-based placeholders.
 * insert, delete and update each run their adapter inside a transaction. query binds the id, maps
 * the first row onto a new MemoEntity, and returns null when no row matches.
 */
package com.prirerix.dict.compose.dataset;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class MemoDao_Impl implements MemoDao {
  /**
   * The same database serves both the transactions and the query cursor.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMemoEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMemoEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMemoEntity;

  public MemoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMemoEntity = new EntityInsertionAdapter<MemoEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, inserting an id that already exists fails with a constraint error;
        // MemoManager.add looks the id up first so that it calls update instead.
        return "INSERT OR ABORT INTO `memo`(`id`,`name`,`text`,`created`,`modified`,`ext_long`,`ext_long2`,`ext_str`,`ext_str2`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MemoEntity value) {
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
        stmt.bindLong(4, value.getCreated());
        stmt.bindLong(5, value.getModified());
        stmt.bindLong(6, value.getExtLong());
        stmt.bindLong(7, value.getExtLong2());
        if (value.getExtStr() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtStr());
        }
        if (value.getExtStr2() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExtStr2());
        }
      }
    };
    this.__deletionAdapterOfMemoEntity = new EntityDeletionOrUpdateAdapter<MemoEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on the primary key only, so other fields of the entity are ignored, and an id
        // with no row deletes nothing.
        return "DELETE FROM `memo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MemoEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMemoEntity = new EntityDeletionOrUpdateAdapter<MemoEntity>(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders: nine for SET and then the id again for WHERE, so the row keyed by the
        // entity's id is rewritten with id set to itself.
        return "UPDATE OR ABORT `memo` SET `id` = ?,`name` = ?,`text` = ?,`created` = ?,`modified` = ?,`ext_long` = ?,`ext_long2` = ?,`ext_str` = ?,`ext_str2` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MemoEntity value) {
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
        stmt.bindLong(4, value.getCreated());
        stmt.bindLong(5, value.getModified());
        stmt.bindLong(6, value.getExtLong());
        stmt.bindLong(7, value.getExtLong2());
        if (value.getExtStr() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtStr());
        }
        if (value.getExtStr2() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExtStr2());
        }
        // Index 10 is the WHERE id; it must follow the nine SET bindings.
        stmt.bindLong(10, value.getId());
      }
    };
  }

  @Override
  public void insert(MemoEntity e) {
    // setTransactionSuccessful is reached only if the statement did not throw; otherwise
    // endTransaction in finally rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMemoEntity.insert(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MemoEntity e) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, which is discarded here, so deleting a missing
      // row passes silently.
      __deletionAdapterOfMemoEntity.handle(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(MemoEntity e) {
    __db.beginTransaction();
    try {
      __updateAdapterOfMemoEntity.handle(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MemoEntity query(int id) {
    final String _sql = "SELECT * FROM memo WHERE id = (?)";
    // The statement is taken from Room's pool with one argument slot and returned to it by release
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once; getColumnIndexOrThrow throws if SELECT * does
      // not return one of them.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfModified = _cursor.getColumnIndexOrThrow("modified");
      final int _cursorIndexOfExtLong = _cursor.getColumnIndexOrThrow("ext_long");
      final int _cursorIndexOfExtLong2 = _cursor.getColumnIndexOrThrow("ext_long2");
      final int _cursorIndexOfExtStr = _cursor.getColumnIndexOrThrow("ext_str");
      final int _cursorIndexOfExtStr2 = _cursor.getColumnIndexOrThrow("ext_str2");
      final MemoEntity _result;
      // Only the first row is read; id is the primary key, so at most one row can match.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        // The constructor takes id, name and text, and the remaining columns are filled through
        // setters; a NULL text column yields a null String.
        _result = new MemoEntity(_tmpId,_tmpName,_tmpText);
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
      // The cursor is closed and the statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
