package com.prirerix.dict.compose.dataset;

import androidx.room.ColumnInfo;

/**
 * The id and times of one compose row, for lists that load the text later.
 */
public class ComposeTuple {

    @ColumnInfo(name = "id")
    int mId;

    @ColumnInfo(name = "created")
    long mCreated;

    @ColumnInfo(name = "modified")
    long mModified;

    /**
     * Only the id is set here; created and modified stay 0 until their setters run.
     */
    public ComposeTuple(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setCreated(long created) {
        mCreated = created;
    }

    public void setModified(long modified) {
        mModified = modified;
    }
}
