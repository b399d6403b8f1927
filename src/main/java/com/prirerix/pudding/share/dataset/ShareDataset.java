package com.prirerix.pudding.share.dataset;

import com.google.gson.annotations.SerializedName;
import com.prirerix.pudding.dataset.BaseDataset;
import com.prirerix.pudding.dataset.BaseEntry;

/**
 * Share counts, one entry per idiom id, stored in share_ds.json.
 */
public class ShareDataset extends BaseDataset<ShareDataset.ShareEntry> {

    public static class ShareEntry extends BaseEntry {
        /**
         * The JSON key in share_ds.json; changing it resets every count to 0.
         */
        @SerializedName(value = "num")
        int mNum;

        public ShareEntry(String id) {
            super(id);
        }
    }
}
