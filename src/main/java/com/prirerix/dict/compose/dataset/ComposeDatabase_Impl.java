/*
 * Provides the Room database behind the compose and memo tables. createOpenHelper hands a
 * RoomOpenHelper delegate to the configured factory; that delegate creates both tables on a new
 * file, checks their schema after a migration, and records the open database. The invalidation
 * tracker watches both tables, and clearAllTables empties them in one transaction. composeDao and
 * memoDao each build their DAO on first use and share that one instance with every later caller.
 */
package com.prirerix.dict.compose.dataset;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class ComposeDatabase_Impl extends ComposeDatabase {
  /**
   * Volatile so that a DAO assigned inside the synchronized block is visible to threads reading it
   * on the unlocked fast path in composeDao.
   */
  private volatile ComposeDao _composeDao;

  private volatile MemoDao _memoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The schema version 2 and the first hash string passed below must agree with the hash that
    // createAllTables writes into room_master_table, since RoomOpenHelper compares them when it
    // opens a file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This column set mirrors the expected TableInfo built in validateMigration, so changing
        // one without the other makes migrated files fail validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `compose` (`id` INTEGER NOT NULL, `name` TEXT, `text` TEXT, `valid` INTEGER NOT NULL, `created` INTEGER NOT NULL, `modified` INTEGER NOT NULL, `ext_long` INTEGER NOT NULL, `ext_long2` INTEGER NOT NULL, `ext_str` TEXT, `ext_str2` TEXT, PRIMARY KEY(`id`))");
        // The index must match the one in _indicesCompose, because validateMigration compares
        // indices too.
        _db.execSQL("CREATE  INDEX `index_compose_name` ON `compose` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `memo` (`id` INTEGER NOT NULL, `name` TEXT, `text` TEXT, `created` INTEGER NOT NULL, `modified` INTEGER NOT NULL, `ext_long` INTEGER NOT NULL, `ext_long2` INTEGER NOT NULL, `ext_str` TEXT, `ext_str2` TEXT, PRIMARY KEY(`id`))");
        // The single row with id 42 holds the identity hash read back on later opens, and INSERT
        // OR REPLACE keeps it to one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"80261e79fee006052d73506077677984\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables and leaves room_master_table in place; createAllTables
        // can rebuild them afterwards because it uses IF NOT EXISTS.
        _db.execSQL("DROP TABLE IF EXISTS `compose`");
        _db.execSQL("DROP TABLE IF EXISTS `memo`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker initialised before user callbacks run, so those
        // callbacks already see a usable database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected compose schema, given as Column(name, type, notNull, primaryKeyPosition); for
        // example id is INTEGER, not null and the first key column, while name is nullable with
        // position 0, so it is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsCompose = new HashMap<String, TableInfo.Column>(10);
        _columnsCompose.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCompose.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCompose.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsCompose.put("valid", new TableInfo.Column("valid", "INTEGER", true, 0));
        _columnsCompose.put("created", new TableInfo.Column("created", "INTEGER", true, 0));
        _columnsCompose.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0));
        _columnsCompose.put("ext_long", new TableInfo.Column("ext_long", "INTEGER", true, 0));
        _columnsCompose.put("ext_long2", new TableInfo.Column("ext_long2", "INTEGER", true, 0));
        _columnsCompose.put("ext_str", new TableInfo.Column("ext_str", "TEXT", false, 0));
        _columnsCompose.put("ext_str2", new TableInfo.Column("ext_str2", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCompose = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCompose = new HashSet<TableInfo.Index>(1);
        _indicesCompose.add(new TableInfo.Index("index_compose_name", false, Arrays.asList("name")));
        final TableInfo _infoCompose = new TableInfo("compose", _columnsCompose, _foreignKeysCompose, _indicesCompose);
        // TableInfo.read loads the actual table, and equals compares its columns, foreign keys and
        // indices; any difference throws and shows both forms. Since ComposeManager's migration
        // only adds memo, compose must already match as it was in version 1.
        final TableInfo _existingCompose = TableInfo.read(_db, "compose");
        if (! _infoCompose.equals(_existingCompose)) {
          throw new IllegalStateException("Migration didn't properly handle compose(com.prirerix.dict.compose.dataset.ComposeEntity).\n"
                  + " Expected:\n" + _infoCompose + "\n"
                  + " Found:\n" + _existingCompose);
        }
        // The expected memo schema must agree with the CREATE TABLE in ComposeManager's from1to2
        // migration, column for column and nullability for nullability.
        final HashMap<String, TableInfo.Column> _columnsMemo = new HashMap<String, TableInfo.Column>(9);
        _columnsMemo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMemo.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMemo.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsMemo.put("created", new TableInfo.Column("created", "INTEGER", true, 0));
        _columnsMemo.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0));
        _columnsMemo.put("ext_long", new TableInfo.Column("ext_long", "INTEGER", true, 0));
        _columnsMemo.put("ext_long2", new TableInfo.Column("ext_long2", "INTEGER", true, 0));
        _columnsMemo.put("ext_str", new TableInfo.Column("ext_str", "TEXT", false, 0));
        _columnsMemo.put("ext_str2", new TableInfo.Column("ext_str2", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMemo = new HashSet<TableInfo.ForeignKey>(0);
        // No indices are expected on memo, so an index added by a migration would make validation
        // fail.
        final HashSet<TableInfo.Index> _indicesMemo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMemo = new TableInfo("memo", _columnsMemo, _foreignKeysMemo, _indicesMemo);
        final TableInfo _existingMemo = TableInfo.read(_db, "memo");
        if (! _infoMemo.equals(_existingMemo)) {
          throw new IllegalStateException("Migration didn't properly handle memo(com.prirerix.dict.compose.dataset.MemoEntity).\n"
                  + " Expected:\n" + _infoMemo + "\n"
                  + " Found:\n" + _existingMemo);
        }
      }
    }, "80261e79fee006052d73506077677984", "42450a333f729c7290937ef59e179a08");
    // The file name comes from the configuration; ComposeManager passes an absolute path, so the
    // database lives at that file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Naming both tables lets observers of either one be notified when writes touch it.
    return new InvalidationTracker(this, "compose","memo");
  }

  @Override
  public void clearAllTables() {
    // Room throws here on the main thread unless main-thread queries were allowed, which
    // ComposeManager does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `compose`");
      _db.execSQL("DELETE FROM `memo`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction in finally closes it even if a DELETE throws, and the cleanup steps
      // below run only after it has ended.
      super.endTransaction();
      // A FULL checkpoint writes pending WAL pages into the main file; the cursor is closed at
      // once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ComposeDao composeDao() {
    // Fast path without locking; the synchronized re-check ensures that at most one
    // ComposeDao_Impl is created per database instance.
    if (_composeDao != null) {
      return _composeDao;
    } else {
      synchronized(this) {
        if(_composeDao == null) {
          _composeDao = new ComposeDao_Impl(this);
        }
        return _composeDao;
      }
    }
  }

  @Override
  public MemoDao memoDao() {
    // Same lazy, locked creation as composeDao, yielding one MemoDao_Impl per database.
    if (_memoDao != null) {
      return _memoDao;
    } else {
      synchronized(this) {
        if(_memoDao == null) {
          _memoDao = new MemoDao_Impl(this);
        }
        return _memoDao;
      }
    }
  }
}
