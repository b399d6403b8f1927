package com.prirerix.dict.daily.dataset;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The idiom of a given day, counted in days from the milestone of daily_ds.json (2018-08-08).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyManagerTest {

    /**
     * month is 1-based here, while Calendar's is 0-based. Only minutes and seconds are zeroed; the
     * milliseconds of now remain, which stays within the same day.
     */
    static int idiomOf(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, hour, 0, 0);
        DailyManager manager = DailyManager.getInstance();
        return manager.get(manager.indexOf(c.getTimeInMillis()));
    }

    @Test
    public void idiomOfAGivenDay() {
        // day 2: the third id of the list (22 春暖花开), the same from the small hours to the evening
        assertEquals(22, idiomOf(2018, 8, 10, 1));
        assertEquals(22, idiomOf(2018, 8, 10, 23));
        // the list's 43 days start again; days before the milestone take the first
        assertEquals(16, idiomOf(2018, 9, 20, 12));
        assertEquals(16, idiomOf(2018, 1, 1, 12));
        // tomorrow of the last day is the first
        assertEquals(16, DailyManager.getInstance().get(42 + 1));
    }
}
