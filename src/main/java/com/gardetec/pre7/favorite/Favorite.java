/*
 * Holds one favorites row copied out of a cursor: the constructor reads the five columns of the
 * cursor's current row into fields, and the getters return them, so the object stays usable after
 * the cursor moves or closes.
 */
package com.gardetec.pre7.favorite;

import android.database.Cursor;

public class Favorite {

    private long mId;
    private long mIdiomId;
    private String mTitle;
    private String mPinYin;
    private long mCreated;

    public Favorite(Cursor dbCursor) {
        contribute(dbCursor);
    }

    /**
     * The cursor must sit on a row that has every FavoriteManager.Columns column, as the
     * all-column query in FavoriteManager provides.
     */
    private void contribute(Cursor dbCursor) {
        mId = dbCursor.getLong(dbCursor.getColumnIndex(FavoriteManager.Columns._ID));
		mIdiomId = dbCursor.getLong(dbCursor.getColumnIndex(FavoriteManager.Columns.IDIOM_ID));
        mTitle = dbCursor.getString(dbCursor.getColumnIndex(FavoriteManager.Columns.TITLE));
        mPinYin = dbCursor.getString(dbCursor.getColumnIndex(FavoriteManager.Columns.PINYIN));
		mCreated = dbCursor.getLong(dbCursor.getColumnIndex(FavoriteManager.Columns.CREATED_DATE));
    }

    public long getId() {
        return mId;
    }
	
	public long getIdiomId() {
		return mIdiomId;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getPinYin() {
		return mPinYin;
	}
	
    public long getCreated() {
        return mCreated;
    }
    
}
