/*
 * Holds the normal fill-in-the-blank exercises loaded from a JSON "list" array and combines them
 * with the review exercises held by the app's BlankReviewset. Lookups, size and the choice of the
 * next exercise all consult both sources, and progress comes from a BlankHistoryset the caller
 * passes in. BlankEntry is the record type both sources share, and it round-trips through create
 * and toJson.
 */
package com.gardetec.dict.dataset;

import android.text.TextUtils;

import com.calvera.byzm.App;
import com.gardetec.dict.dataset.BlankHistoryset.HistoryEntry;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlankDataset {
    /**
     * Normal exercises only; review exercises live in BlankReviewset.
     */
    ArrayList<BlankEntry> mList;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_REVIEW = 1;

    /**
     * Marks a valid blank string in BlankReviewset.put, where it must occur after the first
     * character.
     */
    static final char seperator = '@';


    static BlankDataset create(JSONObject json) {
        BlankDataset dataset;
        if(json == null) {
            dataset = new BlankDataset();
        } else {
            dataset = new BlankDataset(json);
        }
        return dataset;
    }

    BlankDataset() {
        mList = new ArrayList<BlankDataset.BlankEntry>(11);
    }

    /**
     * Items that are not objects or lack an "array" field are skipped, so list positions and ids
     * need not match.
     */
    BlankDataset(JSONObject json) {
        BlankEntry entry;
        JSONArray array;
        JSONObject sub;
        array = json.optJSONArray("list");
        int len = array == null ? 0 : array.length();
        ArrayList<BlankEntry> lt = new ArrayList<BlankEntry>(len + 11);
        for(int i = 0; i < len; ++i) {
            sub = array.optJSONObject(i);
            if((entry = BlankEntry.create(sub)) != null) {
                lt.add(entry);
            }
        }
        mList = lt;
    }



    /**
     * Counts normal entries plus the app-wide review set, e.g. 40 normal and 3 review entries give
     * 43.
     */
    public int size() {
        int normalCount = mList.size();
        BlankReviewset review = App.dataMgr().getBlankReviewset();
        int reviewCount = review.size();
        return normalCount + reviewCount;
    }

    /**
     * Normal entries are searched before review entries, so when an id exists in both the normal
     * one wins; returns null when neither has it.
     */
    public BlankEntry obtain(int id) {
        BlankEntry entry = null;
        Iterator<BlankEntry> iterator = mList.iterator();
        while (iterator.hasNext()) {
            entry = iterator.next();
            if(entry.id == id) {
                return entry;
            }
        }
        BlankReviewset blankReviewset = App.dataMgr().getBlankReviewset();
        entry = blankReviewset.obtain(id);
        if(entry != null) {
            return entry;
        }
        return null;
    }

    /**
     * Chooses in three passes. First, a review entry not yet in history and at least 5 days old,
     * or of any age in debug builds. Then, the first normal entry with no history record. Last,
     * any review entry not in history regardless of age. Null means every entry already has a
     * history record.
     */
    public BlankEntry peekNext(BlankHistoryset historyset) {
        int days = 5;
        if(App.isDebug()) {
            days = 0;
        }
        BlankReviewset blankReviewset = App.dataMgr().getBlankReviewset();
        BlankEntry entry = blankReviewset.peekNext(historyset, days);
        if(entry != null) {
            return entry;
        }
        Iterator<BlankEntry> iterator = mList.iterator();
        while(iterator.hasNext()) {
            entry = iterator.next();
            HistoryEntry e = historyset.obtain(entry.id);
            if(e == null) {
                return entry;
            }
        }
        App.isDebug();
        // Repeat if no entry is retrieved!!!
        blankReviewset = App.dataMgr().getBlankReviewset();
        entry = blankReviewset.peekNext(historyset, 0);
        if(entry != null) {
            return entry;
        }
        return null;
    }


    /**
     * Returns up to the first four characters, e.g. "abcdef" gives "abcd"; null or empty input is
     * returned as is.
     */
    public static final String getName(String blank) {
        if(TextUtils.isEmpty(blank)) {
            return blank;
        }
        int len = blank.length() >= 4 ? 4 : blank.length();
        return blank.substring(0, len);
    }

    /**
     * Reads the last character as a one-based digit and returns it zero-based, e.g. a string
     * ending in '3' gives 2; null or empty gives -1.
     */
    public static final int getPosition(String blank) {
        if(TextUtils.isEmpty(blank)) {
            return -1;
        }
        return blank.charAt(blank.length() - 1) - '1';
    }


    public static class BlankEntry {
        int id;
        String[] array;
        int type;
        long time;

        /**
         * Returns null without an "array" field; a missing id becomes -1, type defaults to
         * TYPE_NORMAL and time to 0.
         */
        static BlankEntry create(JSONObject json) {
            if(json == null || json.optJSONArray("array") == null) {
                return null;
            }
            int id = json.optInt("id", -1);
            JSONArray array = json.optJSONArray("array");
            int len = array == null ? 0 : array.length();
            String[] blanks = new String[len];
            for(int i = 0; i < len; ++i) {
                blanks[i] = array.optString(i, null);
            }
            int type = json.optInt("type", TYPE_NORMAL);
            long time = json.optLong("time", 0);
            return new BlankEntry(id, blanks, type, time);
        }

        BlankEntry(int id, String[] array, int type, long time) {
            this.id = id;
            this.array = array;
            this.type = type;
            this.time = time;
        }

        public int id() {
            return id;
        }
        public int length() {
            return array.length;
        }
        public String get(int pos) {
            return array[pos];
        }
        public boolean isReview() {
            return type == TYPE_REVIEW;
        }
        public int getType() {
            return type;
        }
        public long getTime() {
            return time;
        }

        /**
         * Returns null if any put fails, and BlankReviewset.toJson uses that to skip the entry.
         */
        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                JSONArray array = new JSONArray();
                for (String s : this.array) {
                    array.put(s);
                }
                json.put("array", array);
                json.put("type", type);
                json.put("time", time);
            } catch (JSONException e) {
                json = null;
            }
            return json;
        }
    }


}
