/*
 * Turns an epoch-millisecond time into a label by trying buckets in order against the clock and
 * today's local midnight: under a minute, under an hour, earlier today in whole hours, the 24
 * hours before midnight with its time, and otherwise the date.
 */
package com.prirerix.pudding.utils;

import com.calvera.byzm.App;
import com.calvera.byzm.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Times as people say them: 刚刚, 5分钟前, 3小时前, 昨天 12:30, else the date.
 */
public class PrettyTimeUtils {

    public static String format(long time) {
        long now = System.currentTimeMillis();
        // Negative for a future time, which then fails every branch but the last and prints as a
        // date.
        long gap = now - time;
        if (gap >= 0 && gap < 60 * 1000L) {
            return App.getContext().getString(R.string.pretty_time_now);
        }
        if (gap >= 0 && gap < 60 * 60 * 1000L) {
            // Whole minutes, truncated: a gap of 150000 ms shows as 2.
            return App.getContext().getString(R.string.pretty_time_minute_fmt, (int) (gap / 60000L));
        }

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long midnight = today.getTimeInMillis();
        Date date = new Date(time);
        if (time >= midnight && gap >= 0) {
            return App.getContext().getString(R.string.pretty_time_hour_fmt, (int) (gap / 3600000L));
        }
        if (time >= midnight - 24 * 60 * 60 * 1000L && time < midnight) {
            return App.getContext().getString(R.string.pretty_time_yesterday_fmt, new SimpleDateFormat("HH:mm").format(date));
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
