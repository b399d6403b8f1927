/*
 * Gson maps the bundled JSON into a milestone string and an id array; DailyManager uses the array
 * as a daily rotation.
 */
package com.prirerix.dict.daily.dataset;

import com.google.gson.annotations.SerializedName;

public class DailyDataset {

    @SerializedName("milestone")
    String mMilestone;

    @SerializedName("array")
    int[] mArray;

    int get(int index) {
        return mArray[index];
    }

    int size() {
        // Yields 0 when the JSON had no array.
        return mArray == null ? 0 : mArray.length;
    }

}
