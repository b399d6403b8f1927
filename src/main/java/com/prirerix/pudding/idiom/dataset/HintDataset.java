/*
 * A list of HintEntry items that can be deep-copied and compared. The copy constructor gives each
 * entry its own HintEntry, so changing visibility on the copy leaves the source unchanged. equals
 * matches entries by position, so two datasets holding the same entries in a different order are
 * unequal.
 */
package com.prirerix.pudding.idiom.dataset;

import com.prirerix.pudding.dataset.BaseDataset;

import java.util.ArrayList;
import java.util.List;

public class HintDataset extends BaseDataset<HintEntry> {

    public HintDataset(HintDataset ds) {
        mList = new ArrayList<>();

        List<HintEntry> list = ds.getList();
        mList = new ArrayList<>(list.size());
        for (HintEntry entry : list) {
            mList.add(new HintEntry(entry));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HintDataset)) {
            return false;
        }

        HintDataset dataset = (HintDataset) obj;
        if (dataset.size() != size()) {
            return false;
        }

        for (int i = 0, size = dataset.size(); i < size; i++) {
            HintEntry newObj = dataset.get(i);
            HintEntry oldObj = get(i);
            if (!newObj.equals(oldObj)) {
                return false;
            }
        }

        return true;
    }

}
