package com.melsadex.join.homed.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time text and day bounds. Server times are epoch seconds.
 */
public class TimeHelper {

	/** Now, in epoch seconds. */
	public static long getUTCtime() {
		return System.currentTimeMillis() / 1000;
	}

	/** Start of today plus dayOffset days, in epoch seconds. */
	public static long getDayStartTime(int dayOffset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, dayOffset);
		return c.getTimeInMillis() / 1000;
	}

	private static String format(String pattern, long sec) {
		return new SimpleDateFormat(pattern).format(new Date(sec * 1000));
	}

	/** Clock time of an event, "HH:mm". */
	public static String getTimeString_e(long sec) {
		return format("HH:mm", sec);
	}

	/** EPG tab date, "MM-dd". */
	public static String getDateWithoutYearString_h(int dayOffset) {
		return format("MM-dd", getDayStartTime(dayOffset));
	}

	/** Event-list tab date, "MM月dd日". */
	public static String getDateWithoutYearString_f(int dayOffset) {
		return format("MM月dd日", getDayStartTime(dayOffset));
	}

	/** The starttime/endtime of look-back and time-shift play URLs, "yyyyMMddHHmmss". */
	public static String getDateTime_d(long sec) {
		return format("yyyyMMddHHmmss", sec);
	}

	/** Comment date, "yyyy-MM-dd HH:mm". */
	public static String getDateTimeString_c(long sec) {
		return format("yyyy-MM-dd HH:mm", sec);
	}

	/** A duration or offset, "HH:mm:ss". */
	public static String getHourFromSecond(long sec) {
		return String.format("%02d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60);
	}

	/** Minutes of the day as "HH:mm"; 1440 gives "24:00". */
	public static String getHourandMinuteFromMinute(int minutes) {
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	/** Player time, "mm:ss". */
	public static String getTimeFromSecond(long sec) {
		return String.format("%02d:%02d", sec / 60, sec % 60);
	}

	/** The body of an LRC time tag, "mm:ss.xx" (xx in hundredths). */
	public static String getmssFromMSecond(long ms) {
		return String.format("%02d:%02d.%02d", ms / 60000, ms % 60000 / 1000, ms % 1000 / 10);
	}
}
