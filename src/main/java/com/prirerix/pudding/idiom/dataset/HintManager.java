/*
 * Keeps the order and visibility of idiom hint sections by merging a saved JSON file with a
 * bundled asset. getDataset builds the merged list and, when the file was read, caches it.
 * isVisible and getHintList read that list and translate between string ids and IdiomBuilder hint
 * constants through the table filled in the constructor. Changes reach the file only when save is
 * called.
 */
package com.prirerix.pudding.idiom.dataset;

import android.text.TextUtils;
import android.util.Pair;

import club.mitator.utils.GsonUtils;

import com.calvera.byzm.App;
import com.prirerix.pudding.dataset.FileStorage;
import com.prirerix.pudding.idiom.IdiomBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HintManager {

    /**
     * sList is static but is filled only in the constructor, so getHint and getId depend on
     * getInstance having run at least once.
     */
    private static HintManager sInstance;

    HintDataset mDataset;
    HintDataset mAsset;
    File mFile;

    public static final HintManager getInstance() {
        if (sInstance == null) {
            sInstance = new HintManager();
        }
        return sInstance;
    }

    /**
     * Each id maps to one hint constant. getHint matches ids case-insensitively, and getId returns
     * the first id whose constant equals the hint.
     */
    private HintManager() {
        sList = new ArrayList<>();
        sList.add(new Pair("name", IdiomBuilder.HINT_NAME));
        sList.add(new Pair("pinyin", IdiomBuilder.HINT_PINYIN));
        sList.add(new Pair("def", IdiomBuilder.HINT_DEF));
        sList.add(new Pair("disrc", IdiomBuilder.HINT_DISCR));
        sList.add(new Pair("usage", IdiomBuilder.HINT_USAGE));
        sList.add(new Pair("conj", IdiomBuilder.HINT_CONJ));
        sList.add(new Pair("example", IdiomBuilder.HINT_EXAMPLE));

        sList.add(new Pair("src", IdiomBuilder.HINT_SRC));
        sList.add(new Pair("same", IdiomBuilder.HINT_SAME));
        sList.add(new Pair("syn", IdiomBuilder.HINT_SYN));
        sList.add(new Pair("ant", IdiomBuilder.HINT_ANT));
        sList.add(new Pair("also", IdiomBuilder.HINT_ALSO));
        sList.add(new Pair("ref", IdiomBuilder.HINT_REF));
        sList.add(new Pair("story", IdiomBuilder.HINT_STORY));
        sList.add(new Pair("compose", IdiomBuilder.HINT_COMPOSE));

        sList.add(new Pair("memo", IdiomBuilder.HINT_MEMO));

        mFile = FileStorage.getHintDataset();
    }

    /**
     * Returns false for a hint with no id in the table, or for an id with no entry in the dataset.
     */
    public boolean isVisible(int hint) {
        String id = getId(hint);
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        HintDataset ds = getDataset();
        HintEntry tag = ds.obtain(id);
        if (tag == null) {
            return false;
        }

        return tag.isVisible();
    }

    /**
     * The result follows dataset order. Ids missing from the table, or mapped to a constant of 0
     * or below, are left out.
     */
    public List<Integer> getHintList(boolean visibleOnly) {
        List<Integer> hintList = new ArrayList<>();

        HintDataset ds = getDataset();
        for (HintEntry tag : ds.getList()) {
            if (visibleOnly && !tag.isVisible()) {
                continue;
            }

            int hint = getHint(tag);
            if (hint <= 0) {
                continue;
            }

            hintList.add(hint);
        }
        return hintList;
    }

    /**
     * The user file decides order and visibility, while the asset decides names and flags; without
     * a readable user file the asset is returned and not cached in mDataset.
     */
    public HintDataset getDataset() {
        if (mDataset != null) {
            return mDataset;
        }

        // The asset is loaded first because both branches use it.
        HintDataset asset = getAsset();
        mDataset = GsonUtils.read(mFile, HintDataset.class);
        if (mDataset != null) {
            for (HintEntry tag : mDataset.getList()) {
                HintEntry assetTag = asset.obtain(tag.getId());
                // Saved ids absent from the asset are kept exactly as they were read.
                if (assetTag == null) {
                    continue;
                }

                tag.mEditable = assetTag.mEditable;
                tag.mDraggable = assetTag.mDraggable;
                tag.mName = assetTag.mName;
            }

            // Asset ids missing from the saved file are appended as copies, except compose, which
            // goes in at index 2. For example, a saved list of name, pinyin and def gains compose
            // between pinyin and def.
            for (HintEntry tag : asset.getList()) {
                HintEntry savedTag = mDataset.obtain(tag.getId());
                if (savedTag != null) {
                    continue;
                }

                if (tag.getId().equals("compose")) { // insert compose at position 2
                    mDataset.add(2, new HintEntry(tag));
                } else {
                    mDataset.add(new HintEntry(tag));
                }
            }
            return mDataset;
        }
        return asset;
    }

    /**
     * A null dataset is ignored. Otherwise the dataset replaces the cached one in memory only,
     * until save is called.
     */
    public void setDataset(HintDataset dataset) {
        if (dataset == null) {
            return;
        }

        mDataset = dataset;
    }

    /**
     * Does nothing when getDataset found no saved file and setDataset was never called, because
     * the asset is not cached in mDataset.
     */
    public void save() {
        if (mDataset == null) {
            return;
        }
        GsonUtils.write(mDataset, mFile);
    }

    /**
     * Loaded once from the bundled asset and cached. getDataset copies asset entries, so this
     * cached object is not shared with the merged dataset.
     */
    HintDataset getAsset() {
        if (mAsset != null) {
            return mAsset;
        }
        String file = "idiom/hint_ds.json";
        mAsset = GsonUtils.readAssets(App.getContext(), file, HintDataset.class);
        return mAsset;
    }

    static ArrayList<Pair<String, Integer>> sList;
    /**
     * Returns -1 for an id not in the table.
     */
    static int getHint(HintEntry tag) {
        String id = tag.getId();
        for (Pair<String, Integer> pair : sList) {
            if (pair.first.equalsIgnoreCase(id)) {
                return pair.second;
            }
        }
        return -1;
    }

    /**
     * Returns an empty string for an unknown hint, which isVisible treats as not visible.
     */
    static String getId(int hint) {
        for (Pair<String, Integer> pair : sList) {
            if (pair.second == hint) {
                return pair.first;
            }
        }
        return "";
    }

}
