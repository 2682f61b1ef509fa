/*
 * Turns raw statistic values into display text, choosing the format from the statistic's DataType
 * and, for some numbers, from its enum name. The full form shows grouped integers, dates and
 * h:mm:ss.mmm intervals; the compact form abbreviates with K, M, G or T suffixes and short units.
 * A value of an unexpected class falls back to its toString.
 */
package com.lanronia.sqlfocus.core.statistic;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats statistic values for display, in full or compact form. A null value is empty text,
 * and a value that is not of the statistic's type (such as a message) is shown as it is.
 */
public class StatisticValuesUtil {

	/**
	 * One suffix per power of 1000; T is the largest, so bigger values show as a large count of T.
	 */
	private static final String[] UNITS = { "", "K", "M", "G", "T" };

	public static String getValue(IStatistic statistic, Object value, boolean compact) {
		if (value == null) {
			return "";
		}
		// Strings pass through untouched, which lets callers show a message in a numeric column.
		if (statistic == null || value instanceof String) {
			return value.toString();
		}
		switch (statistic.getType()) {
		case NUMBER:
		case BIGINT:
			if (!(value instanceof Number)) {
				return value.toString();
			}
			// Numbers named ..._TIME, FIRST_SEEN or LAST_SEEN are read as milliseconds since the
			// epoch and shown as local dates; the compact form keeps only the time of day.
			if (statistic.getEnum().name().endsWith("_TIME") || statistic.getEnum() == StatisticEnum.FIRST_SEEN
					|| statistic.getEnum() == StatisticEnum.LAST_SEEN) {
				return new SimpleDateFormat(compact ? "HH:mm:ss" : "yyyy-MM-dd HH:mm:ss").format(new Date(((Number) value).longValue()));
			}
			// The full form groups digits for the default locale, for example 1234567 as 1,234,567
			// in English locales.
			return compact ? compactNumber(((Number) value).doubleValue(), "0") : NumberFormat.getIntegerInstance().format(value);
		case INTERVAL:
			return value instanceof Number ? interval(((Number) value).longValue(), compact) : value.toString();
		case FLOAT:
			if (!(value instanceof Number)) {
				return value.toString();
			}
			// The compact form keeps two decimals and the full form three, with grouping: 1234.5
			// gives 1234.50 or 1,234.500.
			return compact ? new DecimalFormat("0.00").format(value) : new DecimalFormat("#,##0.000").format(value);
		default:
			return value.toString();
		}
	}

	/** 1234 gives 1.2K, 5300000 gives 5.3M. */
	private static String compactNumber(double value, String small) {
		int unit = 0;
		double scaled = value;
		// Divides until the value is below 1000 or the units run out: 5300000 becomes 5300, then
		// 5.3, with the unit M.
		while (Math.abs(scaled) >= 1000 && unit < UNITS.length - 1) {
			scaled /= 1000;
			unit++;
		}
		// Values under 1000 use the caller's pattern: 999 stays 999 with no suffix, while 1234
		// becomes 1.2K.
		return new DecimalFormat(unit == 0 ? small : "0.#").format(scaled) + UNITS[unit];
	}

	/** In full, 3723004 ms gives 1:02:03.004; compact, it gives 1h 2m. */
	private static String interval(long ms, boolean compact) {
		// Splits the milliseconds into fields: 3723004 gives 1 hour, 2 minutes, 3 seconds and 4
		// ms.
		long hours = ms / 3600000;
		long minutes = ms / 60000 % 60;
		long seconds = ms / 1000 % 60;
		long millis = ms % 1000;
		if (!compact) {
			return String.format("%d:%02d:%02d.%03d", hours, minutes, seconds, millis);
		}
		if (hours > 0) {
			return hours + "h " + minutes + "m";
		}
		if (minutes > 0) {
			return minutes + "m " + seconds + "s";
		}
		if (seconds > 0) {
			// Under a minute, the compact form shows fractional seconds: 2500 ms gives 2.5s.
			return new DecimalFormat("0.#").format(ms / 1000.0) + "s";
		}
		// Below one second it shows whole milliseconds: 450 gives 450ms.
		return millis + "ms";
	}
}
