/*
 * Records the user's results per exercise id, together with the last id worked on, and serializes
 * them under "last_id" and "list". put(id) adds an exercise as a plain marker, while put(id,
 * score) adds or updates it with a score and also tracks the best score and the first attempt
 * time. A score of 100 or more counts as passed: peekNext skips such entries, and the two count
 * methods report entries below 100 by latest or best score.
 */
package com.gardetec.dict.dataset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlankHistoryset {
    /**
     * Last exercise id the caller recorded; -1 when none.
     */
    int mLastId;
    ArrayList<HistoryEntry> mList;

    static BlankHistoryset create(JSONObject json) {
        BlankHistoryset set;
        if(json == null) {
            set = new BlankHistoryset();
        } else {
            set = new BlankHistoryset(json);
        }
        return set;
    }

    BlankHistoryset(JSONObject json) {
        HistoryEntry entry;
        JSONArray array;
        JSONObject sub;
        mLastId = json.optInt("last_id", -1);
        array = json.optJSONArray("list");
        int len = array == null ? 0 : array.length();
        ArrayList<HistoryEntry> lt = new ArrayList<BlankHistoryset.HistoryEntry>(len + 11);
        for(int i = 0; i < len; ++i) {
            sub = array.optJSONObject(i);
            if((entry = HistoryEntry.create(sub)) != null) {
                lt.add(entry);
            }
        }
        mList = lt;
    }

    BlankHistoryset() {
        mLastId = -1;
        mList = new ArrayList<BlankHistoryset.HistoryEntry>(31);
    }


    public int getLastId() {
        return mLastId;
    }

    public void setLastId(int lastId) {
        mLastId = lastId;
    }

    public int size() {
        return mList.size();
    }

    /**
     * Returns the live list, so changes made through it affect this set and its saved form.
     */
    public List<HistoryEntry> getList() {
        return mList;
    }

    public HistoryEntry obtain(int id) {
        HistoryEntry entry = null;
        Iterator<HistoryEntry> iterator = mList.iterator();
        while(iterator.hasNext()) {
            entry = iterator.next();
            if(entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Adds an entry with all fields at -1 only if the id is absent; existing entries are left
     * untouched.
     */
    public void put(int id) {
        if(obtain(id) != null) {
            return;
        }
        HistoryEntry entry = new HistoryEntry(id);
        mList.add(entry);
    }

    /**
     * For an existing entry, this updates time and score and raises best only when the new score
     * is higher, e.g. best 80 with score 60 keeps 80. It sets the first time only while that is
     * still unset (0 or negative).
     */
    public void put(int id, int score) {
        HistoryEntry entry = obtain(id);
        if(entry == null) {
            entry = new HistoryEntry(id, score);
            mList.add(entry);
        } else {
            entry.time = System.currentTimeMillis();
            entry.score = score;
            entry.best = entry.best >= score ? entry.best : score;
            entry.firstTime = entry.firstTime <= 0 ? entry.time : entry.firstTime;
        }
    }

    /**
     * Returns 0 when empty, else the id at a random index; the generator is seeded from the clock
     * on each call.
     */
    public int peekRandom() {
        if(mList.isEmpty()) {
            return 0;
        }
        Random random = new Random(System.currentTimeMillis());
        int i = random.nextInt(mList.size());
        HistoryEntry entry = mList.get(i);
        return entry.id;
    }

    /**
     * Walks forward in list order from the entry after id, wrapping around, and returns the first
     * id that scores below 100. If id is absent the walk starts at index 0, and if nothing
     * qualifies or the list is empty the given id comes back. E.g. scores [100, 50, 100] with id
     * at index 2 return the id at index 1.
     */
    public int peekNext(int id) {
        int i = indexOf(id);
        int len = mList.size();
        for(int j = 0; j < len; ++j) {
            i = (i + 1) % len;
            HistoryEntry e = mList.get(i);
            if(e.score < 100) {
                id = e.id;
                break;
            }
        }
        return id;
    }


    /**
     * Entries never scored have score -1, so they count as unpassed.
     */
    public int getUnpassCount() {
        int count = 0;
        HistoryEntry entry;
        Iterator<HistoryEntry> iterator = mList.iterator();
        while(iterator.hasNext()) {
            entry = iterator.next();
            if(entry.score >= 100) {
                continue;
            }
            ++ count;
        }
        return count;
    }

    public int getUnbestCount() {
        int count = 0;
        HistoryEntry entry;
        Iterator<HistoryEntry> iterator = mList.iterator();
        while(iterator.hasNext()) {
            entry = iterator.next();
            if(entry.best >= 100) {
                continue;
            }
            ++ count;
        }
        return count;
    }


    public int indexOf(int id) {
        int len = mList.size();
        for(int i = 0; i < len; ++i) {
            if(mList.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns null if any entry fails to serialize.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("last_id", mLastId);
            JSONArray array = new JSONArray();
            for(HistoryEntry entry : mList) {
                array.put(entry.toJson());
            }
            json.put("list", array);
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }


    public static class HistoryEntry {
        int id;
        long time;
        int score;
        int best;
        long firstTime;

        static HistoryEntry create(JSONObject json) {
            if(json == null) {
                return null;
            }
            return new HistoryEntry(json);
        }

        /**
         * Missing fields default to -1, except id, which defaults to 0.
         */
        HistoryEntry(JSONObject json) {
            id = json.optInt("id", 0);
            time = json.optLong("time", -1);
            score = json.optInt("score", -1);
            best = json.optInt("best", -1);
            firstTime = json.optLong("first", -1);
        }

        HistoryEntry(int id) {
            this.id = id;
            time = -1;
            score = -1;
            best = -1;
            firstTime = -1;
        }

        /**
         * firstTime is still 0 at this point, so it takes the current time.
         */
        HistoryEntry(int id, int score) {
            this.id = id;
            time = System.currentTimeMillis();
            this.score = score;
            best = score;
            firstTime = firstTime <= 0 ? time : firstTime;
        }


        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("time", time);
            json.put("score", score);
            json.put("best", best);
            json.put("first", firstTime);
            return json;
        }


        public int id() {
            return id;
        }

        public long getTime() {
            return time;
        }

        public int getScore() {
            return score;
        }

        public int getBest() {
            return best;
        }

        public long getFirstTime() {
            return firstTime;
        }
    }

}
