/*
 * Receives requests from idiom rows to show an entry's full detail.
 */
package com.gardetec.dict.holder;

import com.gardetec.dict.dataset.IdiomDataset;

public interface IdiomParent {

    void requestDetail(IdiomDataset.IdiomEntry e);
}
