/*
 * Wraps an idiom either as a ready entry or as an id that is resolved lazily through the idiom
 * dataset, together with an expanded flag. The detail is looked up again by id on every getDetail
 * call.
 */
package com.gardetec.dict.holder;

import com.calvera.byzm.App;
import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.dataset.IdiomDetail;

public class IdiomExtWrapper implements IdiomWrapper {

    int mId;
    IdiomDataset.IdiomEntry mEntry;
    boolean mExpanded;

    public IdiomExtWrapper(int id) {
        mId = id;
        mEntry = null;
        mExpanded = false;
    }

    public IdiomExtWrapper(IdiomDataset.IdiomEntry e) {
        mEntry = e;
        mExpanded = false;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public IdiomDataset.IdiomEntry getEntry() {
        if (mEntry != null) {
            return mEntry;
        }
        // A wrapper built from an id resolves it once and caches the result; a wrapper built from
        // an entry never reaches this lookup.
        mEntry = App.dataMgr().getIdiomDataset().obtain(mId);
        return mEntry;
    }

    @Override
    public IdiomDetail getDetail() {
        return App.dataMgr().getIdiomDataset().getDetail(getEntry().id);
    }

}
