/*
 * Collects blank strings the user got wrong and turns them, 11 at a time, into review exercises
 * that BlankDataset serves alongside normal ones. put gathers distinct mistakes, makeReviews turns
 * them into new BlankEntry records with ids from 10001 upward, and peekNext picks a review not yet
 * in the history once it is old enough. Both lists are saved under "mistake_array" and
 * "review_list".
 */
package com.gardetec.dict.dataset;

import android.text.TextUtils;

import com.gardetec.dict.dataset.BlankDataset.BlankEntry;
import com.gardetec.dict.dataset.BlankHistoryset.HistoryEntry;
import com.gardetec.dict.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlankReviewset {
    /**
     * Pending mistakes not yet placed in a review; put keeps them free of case-insensitive
     * duplicates.
     */
    ArrayList<String> mArray;
    ArrayList<BlankEntry> mList;

    final static int ID_START = 10001;

    static BlankReviewset create(JSONObject json) {
        BlankReviewset set;
        if(json == null) {
            set = new BlankReviewset();
        } else {
            set = new BlankReviewset(json);
        }
        return set;
    }

    BlankReviewset() {
        mArray = new ArrayList<String>(11);
        mList = new ArrayList<BlankDataset.BlankEntry>(11);
    }

    /**
     * Empty strings among the saved mistakes are dropped, and review objects without an "array"
     * field are skipped.
     */
    BlankReviewset(JSONObject json) {
        BlankEntry entry;
        JSONArray array;
        String str;
        JSONObject sub;

        ArrayList<String> mistakes = new ArrayList<String>(11);
        array = json.optJSONArray("mistake_array");
        int len = array == null ? 0 : array.length();
        for(int i = 0; i < len; ++i) {
            str = array.optString(i);
            if(!TextUtils.isEmpty(str)) {
                mistakes.add(str);
            }
        }
        mArray = mistakes;

        array = json.optJSONArray("review_list");
        len = array == null ? 0 : array.length();
        ArrayList<BlankEntry> reviews = new ArrayList<BlankDataset.BlankEntry>(len + 11);
        for(int i = 0; i < len; ++i) {
            sub = array.optJSONObject(i);
            if((entry = BlankEntry.create(sub)) != null) {
                reviews.add(entry);
            }
        }
        mList = reviews;
    }


    public int size() {
        return mList.size();

    }

    public BlankEntry obtain(int id) {
        BlankEntry entry = null;
        Iterator<BlankEntry> iterator = mList.iterator();
        while(iterator.hasNext()) {
            entry = iterator.next();
            if(entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns the first entry in list order that has no history record and whose age in days, as
     * Utils.ellapseDays computes it from the entry's time, reaches afterIntervalDays. An interval
     * of zero or less accepts any unseen entry, and null means none qualifies.
     */
    public BlankEntry peekNext(BlankHistoryset history, int afterIntervalDays) {
        BlankEntry entry = null;
        Iterator<BlankEntry> iterator = null;
        HistoryEntry e = null;
        Calendar calendar = Calendar.getInstance();
        iterator = mList.iterator();
        while(iterator.hasNext()) {
            entry = iterator.next();
            e = history.obtain(entry.id);
            if(e != null) {
                continue;
            }
            if(afterIntervalDays <= 0) {
                return entry;
            }
            if(Utils.ellapseDays(calendar, entry.time) >= afterIntervalDays) {
                return entry;
            }
        }
        return null;
    }


    /**
     * Rejects null, empty, strings without the separator or with it as the first character, and
     * case-insensitive repeats; returns true only when the blank was added.
     */
    public boolean put(String blank) {
        if(TextUtils.isEmpty(blank)) {
            return false;
        }
        if(blank.indexOf(BlankDataset.seperator) <= 0) {
            return false;
        }
        Iterator<String> iterator = mArray.iterator();
        while(iterator.hasNext()) {
            String mistake = iterator.next();
            if(mistake.equalsIgnoreCase(blank)) {
                return false;
            }
        }
        mArray.add(blank);
        return true;
    }

    /**
     * Repeats until fewer than 11 mistakes remain, e.g. 25 pending mistakes give two reviews and
     * leave 3.
     */
    public void makeReviews() {
        while(makeReview());
    }

    private boolean makeReview() {
        int len = mArray.size();
        if(len < 11) {
            return false;
        }
        // Shuffles a copy by swapping each position with a random one, then takes the first 11 as
        // the review.
        String[] array = new String[len];
        array = mArray.toArray(array);
        int i;
        Random random = new Random(System.currentTimeMillis());
        for(i = 0; i < len; ++i) {
            int j = random.nextInt(len);
            String s = array[j];
            array[j] = array[i];
            array[i] = s;
        }
        String[] chosen = new String[11];
        System.arraycopy(array, 0, chosen, 0, chosen.length);

        // Ids follow the list size, e.g. with 2 existing reviews the new one gets 10003.
        int id = mList.size() + ID_START;
        BlankEntry entry = new BlankEntry(id, chosen, BlankDataset.TYPE_REVIEW, System.currentTimeMillis());
        mList.add(entry);

        // Removes one occurrence of each chosen string from the pending list, so chosen mistakes
        // do not reappear in later reviews.
        for(String s : chosen) {
            mArray.remove(s);
        }
        return true;
    }


    /**
     * Entries whose toJson returned null are left out; returns null if a put fails.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for(String s : mArray) {
                array.put(s);
            }
            json.put("mistake_array", array);

            array = new JSONArray();
            for(BlankEntry entry : mList) {
                JSONObject sub = entry.toJson();
                if(sub != null) {
                    array.put(sub);
                }
            }
            json.put("review_list", array);
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

}
