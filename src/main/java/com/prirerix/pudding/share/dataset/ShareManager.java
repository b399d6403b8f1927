/*
 * Keeps one shared instance, created on first use, that loads the share counts from the dataset
 * file once, in its constructor. It starts empty when nothing can be read. getNum reads a count,
 * and put raises one in memory only. save writes the whole dataset back, so counts added since the
 * last save are lost without it.
 */
package com.prirerix.pudding.share.dataset;

import club.mitator.utils.GsonUtils;

import com.prirerix.pudding.dataset.FileStorage;

import java.io.File;

/**
 * Counts the share pictures made of each idiom ("NO.007" in the footer).
 */
public class ShareManager {

    private static ShareManager sInstance;

    public static final ShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareManager();
        }
        return sInstance;
    }

    ShareDataset mDataset;
    File mFile;

    private ShareManager() {
        mFile = FileStorage.getShareDataset();
        mDataset = GsonUtils.read(mFile, ShareDataset.class);
        // A missing or unreadable file leaves every count at 0 instead of failing.
        if (mDataset == null) {
            mDataset = new ShareDataset();
        }
    }

    public int getNum(int idiomId) {
        // Idiom ids are keyed as decimal strings: 7 becomes "7". An unknown id counts 0.
        ShareDataset.ShareEntry entry = mDataset.obtain(String.valueOf(idiomId));
        return entry == null ? 0 : entry.mNum;
    }

    public void put(int idiomId) {
        ShareDataset.ShareEntry entry = mDataset.obtain(String.valueOf(idiomId));
        if (entry == null) {
            // The first share of an idiom creates its entry at 0, which the increment below makes
            // 1.
            entry = new ShareDataset.ShareEntry(String.valueOf(idiomId));
            mDataset.add(entry);
        }
        entry.mNum++;
        entry.setModified(System.currentTimeMillis());
    }

    public void save() {
        GsonUtils.write(mDataset, mFile);
    }
}
