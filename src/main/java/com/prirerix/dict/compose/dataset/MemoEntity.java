/*
 * Room entity for the memo table, one row per caller-chosen id. Each row holds the name and text,
 * creation and modification times in epoch milliseconds, and four extension columns (two longs,
 * two strings) that this class only exposes through plain getters and setters. Splitting the text
 * into paragraphs is handed to ComposeEntity, so memos and compose rows split text by the same
 * rule.
 */
package com.prirerix.dict.compose.dataset;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The user's memo (记忆法) for one idiom; id is the idiom id, name the idiom text.
 */
@Entity(tableName = "memo")
public class MemoEntity {

    /**
     * There is no autoGenerate, so the caller supplies the key, and every memo for the same id
     * maps to the same row.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    int mId;

    @ColumnInfo(name = "name")
    String mName;

    @ColumnInfo(name = "text")
    String mText;

    @ColumnInfo(name = "created")
    long mCreated;

    @ColumnInfo(name = "modified")
    long mModified;

    @ColumnInfo(name = "ext_long")
    long mExtLong;

    @ColumnInfo(name = "ext_long2")
    long mExtLong2;

    @ColumnInfo(name = "ext_str")
    String mExtStr;

    @ColumnInfo(name = "ext_str2")
    String mExtStr2;

    public MemoEntity(int id, String name, String text) {
        mId = id;
        mName = name;
        mText = text;
        // Both times come from a single clock read, so a new memo starts with created equal to
        // modified. setText does not touch mModified, so an edit has to call setModified itself.
        mCreated = System.currentTimeMillis();
        mModified = mCreated;
    }

    /**
     * The text as paragraphs, one per non-blank line.
     */
    public String[] toArray() {
        return ComposeEntity.toArray(mText);
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long created) {
        mCreated = created;
    }

    public long getModified() {
        return mModified;
    }

    public void setModified(long modified) {
        mModified = modified;
    }

    public long getExtLong() {
        return mExtLong;
    }

    public void setExtLong(long extLong) {
        mExtLong = extLong;
    }

    public long getExtLong2() {
        return mExtLong2;
    }

    public void setExtLong2(long extLong2) {
        mExtLong2 = extLong2;
    }

    public String getExtStr() {
        return mExtStr;
    }

    public void setExtStr(String extStr) {
        mExtStr = extStr;
    }

    public String getExtStr2() {
        return mExtStr2;
    }

    public void setExtStr2(String extStr2) {
        mExtStr2 = extStr2;
    }
}
