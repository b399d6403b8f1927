/*
 * Keeps favorite idioms in a local SQLite table. The inner helper creates the table when the
 * database is first opened. Each public method opens the database through it, runs one query,
 * insert or delete, closes any cursor, and returns an id, a count or a list of Favorite copies.
 * destroy closes and drops the helper, so it must be the last call on an instance.
 */
package com.gardetec.pre7.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.List;
import java.util.Vector;

public class FavoriteManager {
	
    private DatabaseHelper mHelper;
  
    public FavoriteManager(Context context) {
        mHelper = new DatabaseHelper(context);
    }

    public void destroy() {
		if (mHelper != null) {
			mHelper.close();
			mHelper = null;
		}
    }
	
	/**
	 * Returns the row id of a favorite for the given idiom id, or 0 when nothing matches or the
	 * database or cursor is unavailable.
	 */
	public long query(long idiomId) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
        if (db == null) {
            return 0;
        }
		
		long id = 0;
        Cursor cursor = db.query(DatabaseHelper.FAVORITE_TABLE_NAME, new String [] { Columns._ID },
								 Columns.IDIOM_ID + "=?", new String[] { String.valueOf(idiomId) }, null, null, null);
        if (cursor == null) {
            return 0;
        }
		
        if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        }
		
		// Only the first matching row is read; the query has no sort order, so with duplicate
		// idiom ids SQLite decides which row comes first.
		while (cursor.moveToNext()) {
			id = cursor.getLong(cursor.getColumnIndex(Columns._ID));
			break;
        }
        cursor.close();
		
        return id;
	}
	
    public List<Favorite> query() {
        return query(Columns.DEFAULT_SORT_ORDER);
    }

    public List<Favorite> queryIdioms() {
        return query(Columns.IDIOM_ID + " ASC");
    }

    public List<Favorite> queryByCreatedAsc() {
        return query(Columns.CREATED_DATE + " ASC");
    }

    /**
     * Each Favorite copies its row before moveToNext advances, which lets the cursor close here;
     * an empty or unreadable table yields an empty Vector rather than null.
     */
    private List<Favorite> query(String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        if (db == null) {
            return new Vector<Favorite>();
        }

        Cursor cursor = db.query(DatabaseHelper.FAVORITE_TABLE_NAME, null, null, null, null, null, sortOrder);
        if (cursor == null) {
            return new Vector<Favorite>();
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return new Vector<Favorite>();
        }

        Vector<Favorite> list = new Vector<Favorite>(cursor.getCount());
        while (cursor.moveToNext()) {
            list.add(new Favorite(cursor));
        }
        cursor.close();
        return list;
    }
	
	/**
	 * Stamps the row with the current time in milliseconds and returns the row id from
	 * SQLiteDatabase.insert, which is -1 on failure, or 0 if the database cannot be opened;
	 * nothing stops a second row for the same idiom id.
	 */
	public long insert(long idiomId, String title, String pinyin) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put(Columns.IDIOM_ID, idiomId);
        values.put(Columns.TITLE, title);
        values.put(Columns.PINYIN, pinyin);
        values.put(Columns.CREATED_DATE, System.currentTimeMillis());

        return db.insert(DatabaseHelper.FAVORITE_TABLE_NAME, Columns.TITLE, values);
    }
  
    /**
     * Takes the row id, not the idiom id, and returns how many rows were removed.
     */
    public int delete(long id) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }
        return db.delete(DatabaseHelper.FAVORITE_TABLE_NAME, Columns._ID + "=?",
						 new String[] { String.valueOf(id) });
    }
	
    public static final class Columns implements BaseColumns {
		
        public static final String IDIOM_ID = "_idiom_id";
        public static final String TITLE = "_title";
        public static final String PINYIN = "_pinyin";
        public static final String CREATED_DATE = "_created";
        /**
         * Spells out the CREATED_DATE name, so the two strings must change together.
         */
        public static final String DEFAULT_SORT_ORDER = "_created DESC";
    }

    class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "idiom_favorite.db";
        private static final int DATABASE_VERSION = 1;
        private static final String FAVORITE_TABLE_NAME = "favorites";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE " + FAVORITE_TABLE_NAME + " (");
            // INTEGER PRIMARY KEY makes _id the SQLite rowid, which is the value insert returns.
            sb.append(Columns._ID + " INTEGER PRIMARY KEY,");
			sb.append(Columns.IDIOM_ID + " INTEGER,");
            sb.append(Columns.TITLE + " TEXT,");
            sb.append(Columns.PINYIN + " TEXT,");
            sb.append(Columns.CREATED_DATE + " INTEGER");
            sb.append(");");
            db.execSQL(sb.toString());
        }

        /**
         * Left empty, so raising DATABASE_VERSION keeps the existing table as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
