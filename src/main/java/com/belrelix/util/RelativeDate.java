/*
 * Turns a date into a localized phrase, such as days, hours, minutes or seconds ago, or now, when
 * the date falls earlier in the current month. Any other date becomes the text of a shared
 * SimpleDateFormat. getRelativeDate subtracts each Calendar field of now from the same field of
 * the date. computeRelativeDate then picks the phrase from the largest unit that differs. The
 * format is static and can be replaced through setDateFormat, so all callers share it.
 */
package com.belrelix.util;

import static java.lang.Math.abs;
import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.YEAR;

import android.content.Context;

import com.talravio.android.dictionary.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class RelativeDate {
	/**
	 * Static and replaceable through setDateFormat, so every call uses whatever format was set
	 * last.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
	
	private static String computeRelativeDate(Calendar date, int y, int m, int d, int h, int mi, int s, Context ctx)
	{
		// Default result, kept for dates in other months or years and for future dates.
		String result = sdf.format(date.getTime());
		
		// relative text only for past dates within the current month; a smaller unit counts only
		// where the larger ones are equal, so 9:55 is in the past at 10:05
		if (y == 0 && m == 0 && (d < 0 || d == 0 && (h < 0 || h == 0 && mi <= 0))) {
			// The largest nonzero unit wins: a date at 8:10 on the 3rd seen at 9:00 on the 5th
			// gives d=-2, so it reads as two days ago even though h=-1.
			if (d == -1) {
				result = ctx.getString(R.string.relative_date_1_day_ago);
			} else if (d < 0) {
				result = ctx.getString(R.string.relative_date_x_days_ago).replace("{X}", "" + abs(d));
			} else if (h == -1) {
				result = ctx.getString(R.string.relative_date_1_hour_ago);
			} else if (h < 0) {
				result = ctx.getString(R.string.relative_date_x_hours_ago).replace("{X}", "" + abs(h));
			} else if (mi == -1) {
				result = ctx.getString(R.string.relative_date_1_minute_ago);
			} else if (mi < 0) {
				result = ctx.getString(R.string.relative_date_x_minutes_ago).replace("{X}", "" + abs(mi));
			} else if (s < -1) {
				result = ctx.getString(R.string.relative_date_x_seconds_ago).replace("{X}", "" + abs(s));
			} else {
				result = ctx.getString(R.string.relative_date_now);
			}
		}
		return result;
	}
	
	public static String getRelativeDate(Calendar cal, Context ctx)
	{
		// Uses the default time zone and locale, as does the Calendar built in the Date overload.
		Calendar now = GregorianCalendar.getInstance();
		int y = cal.get(YEAR) - now.get(YEAR);
		int m = cal.get(MONTH) - now.get(MONTH);
		int d = cal.get(DAY_OF_MONTH) - now.get(DAY_OF_MONTH);
		int h = cal.get(HOUR_OF_DAY) - now.get(HOUR_OF_DAY);
		// Fields are subtracted independently with no borrowing, so a date at 9:55 seen at 10:05
		// gives h=-1 and mi=50 and reads as one hour ago.
		int mi = cal.get(MINUTE) - now.get(MINUTE);
		int s = cal.get(SECOND) - now.get(SECOND);
		
		return computeRelativeDate(cal, y, m, d, h, mi, s, ctx);
	}
	
	public static String getRelativeDate(Date date, Context ctx)
	{
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(date);
		return getRelativeDate(cal, ctx);
	}

	public static void setDateFormat(SimpleDateFormat dateFormat) {
		// Replaces the format for all later calls from any caller.
		sdf = dateFormat;
	}
}
