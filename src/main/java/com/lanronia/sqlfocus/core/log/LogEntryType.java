/*
 * Defines an entry kind as a name plus an ordered field map, and writes or reads its declaration
 * line. The public constructor always puts Start, End, Duration and Type first, matching the cells
 * that LogEntry.toLine writes. interpret rebuilds a type from a declaration so that
 * LogEntry.interpret can later match event lines against it. Equality covers both name and fields,
 * while the hash uses the name only.
 */
package com.lanronia.sqlfocus.core.log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A kind of log entry. Its fields start with Start and End (times), Duration and Type; it is
 * declared in a log by a line "T|name|field:KIND|...".
 */
public class LogEntryType implements ILogEntryType {
	public static final String START = "Start";
	public static final String END = "End";
	public static final String DURATION = "Duration";
	public static final String TYPE = "Type";

	private final String name;
	/**
	 * LinkedHashMap keeps insertion order, and that order is the column order of event lines.
	 */
	private final Map<String, FieldType> metadata = new LinkedHashMap<String, FieldType>();

	/** A type with the four common fields followed by its own text fields. */
	public LogEntryType(String name, String... fields) {
		this.name = name;
		metadata.put(START, FieldType.DATETIME);
		metadata.put(END, FieldType.DATETIME);
		metadata.put(DURATION, FieldType.DURATION);
		metadata.put(TYPE, FieldType.STRING);
		for (String field : fields) {
			// A name that is already present keeps its first position and takes the STRING kind;
			// for example, a field called Start turns the Start column into text, and the type
			// then has fewer columns than the names given.
			metadata.put(field, FieldType.STRING);
		}
	}

	private LogEntryType(String name, Map<String, FieldType> metadata) {
		this.name = name;
		this.metadata.putAll(metadata);
	}

	/** The type a declaration line declares, or null when the line is none. */
	public static ILogEntryType interpret(String line) {
		if (line == null || !line.startsWith("T|")) {
			return null;
		}
		String[] pieces = line.split("\\|", -1);
		// A declaration needs at least one field after the name.
		if (pieces.length < 3) {
			return null;
		}
		Map<String, FieldType> metadata = new LinkedHashMap<String, FieldType>();
		try {
			for (int i = 2; i < pieces.length; i++) {
				// The last colon splits the name from the kind, so a field name may itself contain
				// colons; a piece with no colon gives -1 and substring throws, and an unknown kind
				// makes valueOf throw, both of which return null.
				int colon = pieces[i].lastIndexOf(':');
				metadata.put(pieces[i].substring(0, colon), FieldType.valueOf(pieces[i].substring(colon + 1)));
			}
		} catch (RuntimeException e) {
			return null;
		}
		// Only the type name is unescaped, matching toLine, which escapes only the name.
		return new LogEntryType(LogEntry.unescape(pieces[1]), metadata);
	}

	/** The declaration line. */
	public String toLine() {
		StringBuilder line = new StringBuilder("T|").append(LogEntry.escape(name));
		for (Map.Entry<String, FieldType> field : metadata.entrySet()) {
			line.append('|').append(field.getKey()).append(':').append(field.getValue().name());
		}
		return line.toString();
	}

	public String getEntryType() {
		return name;
	}

	public Map<String, FieldType> getMetadata() {
		// A read-only view, so callers can't change the column order that event lines depend on.
		return Collections.unmodifiableMap(metadata);
	}

	public int compareTo(ILogEntryType other) {
		int byName = name.compareTo(other.getEntryType());
		// Ties on name are broken by the text of the field-name list, such as "[Start, End,
		// Duration, Type]", so same-named types with different fields don't compare as equal.
		return byName != 0 ? byName : metadata.keySet().toString().compareTo(other.getMetadata().keySet().toString());
	}

	@Override
	public boolean equals(Object o) {
		// Accepts any ILogEntryType and compares names and field maps, so a type read back from a
		// declaration equals the constant it was written from when their fields match.
		return o instanceof ILogEntryType && name.equals(((ILogEntryType) o).getEntryType())
				&& metadata.equals(((ILogEntryType) o).getMetadata());
	}

	@Override
	public int hashCode() {
		// Hashing the name alone stays consistent with equals, because equal types share a name.
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
