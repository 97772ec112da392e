/*
 * Each method first clears the time of day to midnight, then moves to the start of the period and
 * steps back offset periods; getDayStart(1), for example, gives yesterday at 00:00. A negative
 * offset steps forward.
 */
package com.jaldezo.monitor.util;

import java.util.Calendar;

/**
 * Starts of days, weeks and months; offset counts back from the current one.
 */
public class PickTimeUtil {
	public static Calendar getDayStart(int offset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -offset);
		return c;
	}

	public static Calendar getWeekStart(int offset) {
		Calendar c = getDayStart(0);
		// The first day of the week comes from the default locale, Sunday or Monday for instance.
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		c.add(Calendar.WEEK_OF_YEAR, -offset);
		return c;
	}

	public static Calendar getMonthStart(int offset) {
		Calendar c = getDayStart(0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -offset);
		return c;
	}
}
