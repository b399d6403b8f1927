/*
 * Picks a daily idiom id by counting the gap between a milestone date and now, then wrapping that
 * count around the id array from a bundled JSON asset. A lazily created singleton caches the
 * parsed dataset and the milestone once they are loaded. peek and peekNext both go through indexOf
 * and get, and every index is reduced modulo the array size.
 */
package com.prirerix.dict.daily.dataset;

import club.mitator.utils.CalendarUtils;
import club.mitator.utils.GsonUtils;

import com.calvera.byzm.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyManager {

    private static DailyManager sInstance;

    DailyDataset mDs;
    Date mMilestone;

    public static DailyManager getInstance() {
        if (sInstance == null) {
            sInstance = new DailyManager();
        }
        return sInstance;
    }

    private DailyManager() {
    }

    /**
     * 获取当前推荐
     */
    public int peek() {
        // Index is the wrapped gap between the milestone and now.
        int index = indexOf(System.currentTimeMillis());
        return get(index);
    }

    /**
     * 获取下一条推荐
     */
    public int peekNext() {
        // The +1 can reach size, and get wraps it: with 5 ids and today's index 4, this asks for
        // index 5, which becomes element 0.
        int index = indexOf(System.currentTimeMillis()) + 1;
        return get(index);
    }

    public int get(int index) {
        DailyDataset ds = getDataset();
        int size = ds.size();
        // Wraps any non-negative index into the array: with 7 ids, index 9 reads element 2.
        return ds.get(index % size);
    }

    int indexOf(long startTime) {
        DailyDataset ds = getDataset();
        int size = ds.size();
        long endTime = startTime;
        long milestone = getMilestone().getTime();
        // A negative gap, meaning now is before the milestone, is clamped to 0 on the next line,
        // so that period always shows the first id.
        int delta = CalendarUtils.getGapCount(milestone, endTime);
        delta = delta < 0 ? 0 : delta;
        // Wraps the gap into range: with 10 ids, a gap of 23 gives index 3.
        delta %= size;
        return Math.abs(delta);
    }

    DailyDataset getDataset() {
        if (mDs == null) {
            String sourceFile = "daily/daily_ds.json";
            // Cached only once the read returns non-null, so a failed read is attempted again on
            // the next call.
            mDs = GsonUtils.readAssets(App.getContext(), sourceFile, DailyDataset.class);
        }
        return mDs;
    }

    Date getMilestone() {
        // Falls back in order: the dataset's milestone string, then a built-in string, then the
        // current time. The parsed Date is kept in mMilestone for later calls.
        if (mMilestone != null)
            return mMilestone;

        SimpleDateFormat simpleDF = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        DailyDataset ds = getDataset();

        try {
            mMilestone = simpleDF.parse(ds.mMilestone);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (mMilestone == null) {
            try {
                // 2018-08-08
                mMilestone = simpleDF.parse("2018-08-08 08:08:08");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // With the current time as milestone, the gap starts at today, so today maps to the first
        // id.
        if (mMilestone == null)
            mMilestone = new Date(System.currentTimeMillis());

        return mMilestone;
    }

}
