package club.mitator.utils;

import java.util.Calendar;

/**
 * Counts calendar days between two moments in the local time zone.
 */
public class CalendarUtils {

	/**
	 * Days from the date of from to the date of to: 0 on the same day, 1 when to is on the next
	 * day (whatever the hours), negative when to comes first.
	 */
	public static int getGapCount(long from, long to) {
		// Example: 23:30 to 00:10 the next day gives 1, though only 40 minutes apart.
		return (int) (getDay(to) - getDay(from));
	}

	static long getDay(long time) {
		// Uses the default time zone at the moment of the call.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// the zone and daylight offsets of that moment move it onto the local day grid
		long local = time + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
		// 86,400,000 ms; a DST shift inside the day does not change the count.
		long day = 24L * 60L * 60L * 1000L;
		// rounds down before 1970 as well
		return local >= 0 ? local / day : -((-local + day - 1) / day);
	}
}
