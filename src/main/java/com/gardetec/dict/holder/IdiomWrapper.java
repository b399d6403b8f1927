/*
 * Pairs an idiom entry with its expanded state and detail, which the row holders read when
 * binding.
 */
package com.gardetec.dict.holder;

import com.gardetec.dict.dataset.IdiomDataset;
import com.gardetec.dict.dataset.IdiomDetail;

public interface IdiomWrapper {

    void setExpanded(boolean expanded);

    boolean isExpanded();

    IdiomDataset.IdiomEntry getEntry();

    IdiomDetail getDetail();

}
