/*
 * Base record with an id and millisecond creation and modification times, serialized as id,
 * created and modified; both times start at the moment of construction.
 */
package com.prirerix.pudding.dataset;

import com.google.gson.annotations.SerializedName;

public class BaseEntry {
    @SerializedName(value = "id")
    protected String mId;

    @SerializedName(value = "created")
    protected long mCreated;

    @SerializedName(value = "modified")
    protected long mModified;

    public BaseEntry(String id) {
        mId = id;
        mCreated =System.currentTimeMillis();
        mModified = mCreated;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public long getCreated() {
        // Zero counts as unset, as after parsing JSON without the field; the first read stamps the
        // current time.
        if(mCreated == 0)
            mCreated = System.currentTimeMillis();
        return mCreated;
    }

    public void setCreated(long created) {
        mCreated = created;
    }

    public long getModified() {
        // An unset modified time falls back to the created time.
        if(mModified == 0)
            mModified = getCreated();
        return mModified;
    }

    public void setModified(long modified) {
        mModified = modified;
    }
}
