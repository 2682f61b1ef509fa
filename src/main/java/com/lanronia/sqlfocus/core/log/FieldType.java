/*
 * Formats field values for display and parses them back from log text, choosing the handling by
 * the field's kind.
 */
package com.lanronia.sqlfocus.core.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The kind of a log entry's field: a time (epoch ms), a duration (ms) or text.
 */
public enum FieldType {
	DATETIME, DURATION, STRING;

	/** The value as the log view shows it; empty for null. */
	public String toString(Object value) {
		if (value == null) {
			return "";
		}
		switch (this) {
		case DATETIME:
			// Times are epoch milliseconds shown in the JVM's default time zone, so 0 in UTC
			// becomes 1970-01-01 00:00:00.000; a new formatter is made on each call because
			// SimpleDateFormat instances can't be shared between threads.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(((Number) value).longValue()));
		case DURATION:
			return ((Number) value).longValue() + " ms";
		default:
			return value.toString();
		}
	}

	/** The value written in a log line read back. */
	Object parse(String text) {
		if (this == STRING) {
			return LogEntry.unescape(text);
		}
		// An empty cell stands for null; any other text that isn't a number throws
		// NumberFormatException, which LogEntry.interpret turns into a rejected line.
		return text.isEmpty() ? null : Long.valueOf(text);
	}
}
