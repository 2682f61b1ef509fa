/*
 * Converts events to and from single log lines. toLine builds a line for a LogEntryType. interpret
 * matches a line against the declared types by name and field count, parses each cell with its
 * FieldType, and stores the values in the type's column order, so getData finds a value by its
 * position in that order. escape and unescape are also used by LogEntryType and Logger and keep
 * pipes and newlines out of cells.
 */
package com.lanronia.sqlfocus.core.log;

import java.util.Arrays;
import java.util.Map;

/**
 * A logged event, written as "E|type|start|end|duration|type|field|...".
 */
public class LogEntry implements ILogEntry {
	private final ILogEntryType type;
	private final Object[] values;

	private LogEntry(ILogEntryType type, Object[] values) {
		this.type = type;
		this.values = values;
	}

	/** The entry a line holds, given the types declared so far, or null when the line is none. */
	public static ILogEntry interpret(String line, java.util.Set<ILogEntryType> knownTypes) {
		// Anything that doesn't start with E|, including T declarations and session header lines,
		// is skipped.
		if (line == null || !line.startsWith("E|")) {
			return null;
		}
		// The -1 limit keeps trailing empty cells, so an empty last field still counts toward the
		// field total.
		String[] pieces = line.split("\\|", -1);
		String name = pieces.length > 1 ? unescape(pieces[1]) : null;
		for (ILogEntryType type : knownTypes) {
			// The cells after "E" and the name must match the field count exactly; for example a
			// Session line splits into 9 pieces, and 9 - 2 = 7 matches Start, End, Duration, Type,
			// Profile, Datasource and Event.
			if (type.getEntryType().equals(name) && type.getMetadata().size() == pieces.length - 2) {
				Object[] values = new Object[pieces.length - 2];
				int i = 0;
				try {
					for (FieldType field : type.getMetadata().values()) {
						// Cells are assigned in the metadata map's iteration order, which has to
						// match the column order that toLine wrote.
						values[i] = field.parse(pieces[i + 2]);
						i++;
					}
				} catch (NumberFormatException e) {
					// One non-numeric time or duration rejects the whole line, not just that cell.
					return null;
				}
				return new LogEntry(type, values);
			}
		}
		return null;
	}

	/** The line of an event of the type, from start to end, with the values of the type's own fields. */
	public static String toLine(LogEntryType type, long start, long end, String... fields) {
		StringBuilder line = new StringBuilder("E|").append(escape(type.getEntryType()));
		// The type name is written twice: once as the key that interpret matches on, and once as
		// the value of the Type field.
		line.append('|').append(start).append('|').append(end).append('|').append(end - start).append('|')
				.append(escape(type.getEntryType()));
		// The values should give one cell per own field of the type, in declaration order;
		// interpret returns null for a line whose cell count differs from the type's field count.
		for (String field : fields) {
			line.append('|').append(escape(field));
		}
		return line.toString();
	}

	public ILogEntryType getLogEntryType() {
		return type;
	}

	public Object getData(String field) {
		int i = 0;
		// A linear scan finds the field's column by its position in the metadata order; an unknown
		// name gives null, the same as a missing value.
		for (Map.Entry<String, FieldType> each : type.getMetadata().entrySet()) {
			if (each.getKey().equals(field)) {
				return values[i];
			}
			i++;
		}
		return null;
	}

	static String escape(String text) {
		// Backslashes are doubled first so that the later escapes aren't escaped again; pipes
		// become \p, newlines become \n, carriage returns are dropped, and null becomes empty,
		// which reads back as "" for text or null for numbers.
		return text == null ? "" : text.replace("\\", "\\\\").replace("|", "\\p").replace("\n", "\\n").replace("\r", "");
	}

	static String unescape(String text) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A backslash followed by any other character yields that character, so \\ gives one
			// backslash; a lone trailing backslash is kept as it is.
			if (c == '\\' && i + 1 < text.length()) {
				char next = text.charAt(++i);
				result.append(next == 'p' ? '|' : next == 'n' ? '\n' : next);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LogEntry && type.equals(((LogEntry) o).type) && Arrays.equals(values, ((LogEntry) o).values);
	}

	@Override
	public int hashCode() {
		return 31 * type.hashCode() + Arrays.hashCode(values);
	}
}
