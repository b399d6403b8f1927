/*
 * Holds an ordered list of story ids read from a JSON "array" and fetches each story's text on
 * demand from an archive stream. The stream is obtained from App.dataAccessor() on first use and
 * then cached, including a failure, so later lookups do not retry. StoryDetail is the parsed
 * record returned for one id.
 */
package com.gardetec.dict.dataset;

import com.calvera.byzm.App;
import com.gardetec.archive.ArchiveStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryDataset {
    /**
     * Any null object or missing "array" yields an empty dataset, so the result is never null.
     */
    static StoryDataset create(JSONObject obj) {
        if (obj != null) {
            JSONArray array = obj.optJSONArray("array");
            if (array != null) {
                return new StoryDataset(obj);
            }
        }
        return new StoryDataset();
    }

    StoryDataset(JSONObject obj) {
        JSONArray array = obj.optJSONArray("array");
        int len = array == null ? 0 : array.length();
        mArray = new int[len];
        // optInt with a fallback of 0 turns items that are not numbers into 0 instead of failing.
        for (int i = 0; i < len; i++) {
            mArray[i] = array.optInt(i, 0);
        }
    }

    StoryDataset() {
        mArray = new int[0];
    }

    int [] mArray;
    /**
     * Null until the first getDetail call. After that it is either a real stream or the
     * ArchiveStream.invalid sentinel.
     */
    ArchiveStream mStream;

    public int[] getArray() {
        return mArray;
    }

    /**
     * Linear scan that returns the first matching position, so duplicate ids resolve to the
     * earliest one. It returns -1 when the id is absent.
     */
    public int index(int id) {
        for (int i = 0, len = mArray.length; i < len; i++) {
            if (mArray[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return mArray.length;
    }

    /**
     * The first call opens the stream. If the accessor returns null, the invalid sentinel is
     * cached so every later call skips the open attempt and returns null straight away.
     */
    public StoryDetail getDetail(int id) {
        if (mStream == null) {
            mStream = App.dataAccessor().getStoryDetailStream();
            if (mStream == null) {
                mStream = ArchiveStream.invalid;
            }
        }
        if (mStream != null && mStream != ArchiveStream.invalid) {
            return App.dataAccessor().getStoryDetail(mStream, id);
        }
        return null;
    }

    public static class StoryDetail {
        static StoryDetail create(JSONObject obj) {
            if (obj == null) {
                return new StoryDetail();
            }
            return new StoryDetail(obj);
        }

        /**
         * Missing keys default to 0 or an empty string, the same values the no-argument
         * constructor uses for a null object.
         */
        StoryDetail(JSONObject obj) {
            id = obj.optInt("id", 0);
            name = obj.optString("name", "");
            story = obj.optString("story", "");
        }

        StoryDetail() {
            id = 0;
            name = "";
            story = "";
        }

        int id;
        String name;
        String story;

        public String getStory() {
            return story;
        }
    }
}
