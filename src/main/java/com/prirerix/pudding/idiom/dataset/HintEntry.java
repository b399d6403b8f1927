/*
 * A hint entry read from JSON by Gson, keyed by id, with a display name and visible, editable and
 * draggable flags. Only visibility has a setter, and the copy constructor duplicates every field.
 * equals looks only at id and visibility, so entries that differ in name or the other flags still
 * compare equal.
 */
package com.prirerix.pudding.idiom.dataset;

import com.google.gson.annotations.SerializedName;
import com.prirerix.pudding.dataset.BaseEntry;

public class HintEntry extends BaseEntry {

    @SerializedName("name")
    String mName;

    @SerializedName("visible")
    boolean mVisible;

    @SerializedName("editable")
    boolean mEditable;

    @SerializedName("draggable")
    boolean mDraggable;

    public HintEntry(String id) {
        super(id);
    }

    public HintEntry(HintEntry entry) {
        super(entry.mId);

        mName = entry.mName;
        mVisible = entry.mVisible;
        mEditable = entry.mEditable;
        mDraggable = entry.mDraggable;
    }

    public String getName() {
        return mName;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isEditable() {
        return mEditable;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HintEntry)) {
            return false;
        }

        HintEntry tag = (HintEntry) obj;
        if (!tag.mId.equals(mId)) {
            return false;
        }

        // XOR is true when exactly one of the two entries is visible.
        if (tag.mVisible ^ mVisible) {
            return false;
        }

        return true;
    }

}
