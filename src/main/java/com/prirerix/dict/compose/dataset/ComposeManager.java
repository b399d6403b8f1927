/*
 * Singleton that manages compose entries. It opens the Room database once at the file path from
 * FileStorage and sends counting, listing, lookup, upsert and deletion through ComposeDao.
 * MemoManager reaches the same database through getDB, so one ComposeDatabase instance serves both
 * tables.
 */
package com.prirerix.dict.compose.dataset;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.calvera.byzm.App;
import com.prirerix.pudding.dataset.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 词汇重组管理
 */
public class ComposeManager {

	private static ComposeManager sInstance;

	public static final ComposeManager getInstance() {
		if (sInstance == null) {
			sInstance = new ComposeManager();
		}
		return sInstance;
	}

	ComposeDatabase mDb;

	private ComposeManager() {
	}

	/**
	 * Counts by opening a cursor over every row and reading its row count; a null cursor yields 0.
	 */
	public int size() {
		int total = 0;
		Cursor c = getDAO().queryAll();
		if (c != null) {
			total = c.getCount();
			c.close();
		}
		return total;
	}

	/**
	 * Never returns null: a null DAO result becomes an empty list.
	 */
	public List<ComposeTuple> getList() {
		List<ComposeTuple> list = getDAO().getList();
		if (list == null) {
			list = new ArrayList<>();
		}
		return list;
	}

	public ComposeEntity obtain(int id) {
		return getDAO().query(id);
	}

	/**
	 * Upsert by id: an existing row is updated with the new name and text, otherwise a new entity
	 * is inserted. valid is true when text contains name; for example name "ab" with text "cabd"
	 * gives indexOf 1, so true, while text "xyz" gives -1, so false. Both name and text must be
	 * non-null, since indexOf throws otherwise.
	 */
	public ComposeEntity add(int id, String name, String text) {
		ComposeDao dao = getDAO();

		ComposeEntity entity = obtain(id);
		final boolean update = entity != null;
		if (entity == null) {
			entity = new ComposeEntity(id, name, text);
		}
		
		entity.setName(name);
		entity.setText(text);
		entity.setValid(text.indexOf(name) >=0);
		entity.setModified(System.currentTimeMillis());
		if (update) {
			dao.update(entity);
		} else {
			dao.insert(entity);
		}
		return entity;
	}

	public void remove(ComposeEntity entity) {
		if (entity == null)
			return;
		getDAO().delete(entity);
	}

	ComposeDao getDAO() {
		return getDB().composeDao();
	}

	/**
	 * Caches the database in mDb, so every DAO call from either manager uses the same instance.
	 */
	ComposeDatabase getDB() {
		if (mDb == null) {
			mDb = createDB();
		}
		return mDb;
	}

	ComposeDatabase createDB() {
		Context context = App.getInstance();

		File dbFile = FileStorage.getComposeDatabase();
		// Main-thread queries are allowed so that calls like size() can run on the UI thread;
		// from1to2 lets version-1 files reach version 2.
		return Room.databaseBuilder(context, ComposeDatabase.class, dbFile.getAbsolutePath())
				.allowMainThreadQueries()
				.addMigrations(from1to2)
				.build();
	}

	/**
	 * Only adds the memo table, whose columns must match the memo schema expected by
	 * validateMigration, including NOT NULL flags and the primary key.
	 */
	Migration from1to2 = new Migration(1, 2) {
		@Override
		public void migrate(SupportSQLiteDatabase database) {
			database.execSQL("CREATE TABLE memo (id INTEGER NOT NULL, name TEXT, text TEXT, created INTEGER NOT NULL, modified INTEGER NOT NULL, ext_long INTEGER NOT NULL, ext_long2 INTEGER NOT NULL, ext_str TEXT, ext_str2 TEXT, PRIMARY KEY(id))");
		}
	};

}
