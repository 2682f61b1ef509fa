/*
 * Appends events and session headers to one file, one line each. Each Logger remembers the type
 * names it has declared and writes a type's declaration line just before that type's first event,
 * so a reader meets the T line before the E lines it matches. One shared Logger per LOGS entry is
 * created on first request, and every write opens, appends to and closes the file.
 */
package com.lanronia.sqlfocus.core.log;

import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes log entries to a file in the line format the log view reads. The core's own logs are
 * LOGS in the core's state location: its sessions, the data requests it browsed, and the SQL it
 * parsed. A session's log ends with a header line "name|server|start|end|duration".
 */
public class Logger {

	/** The core's logs: sessions, browsing and parsing. */
	public static String[] LOGS = { "core.log", "browse.log", "parser.log" };

	public static final LogEntryType SESSION = new LogEntryType("Session", "Profile", "Datasource", "Event");
	public static final LogEntryType COLLECTION = new LogEntryType("Collection", "Profile", "Active Sessions");
	public static final LogEntryType REQUEST = new LogEntryType("Request", "Profile", "Request", "Results");
	public static final LogEntryType PARSE = new LogEntryType("Parse", "Statement", "Subject");

	/**
	 * Has one slot per LOGS entry, each filled on first request; an index outside 0 to 2 throws.
	 */
	private static final Logger[] core = new Logger[LOGS.length];

	private final File file;
	/**
	 * Tracks only this instance's declarations, so a new Logger on a file that has already been
	 * written declares its types again.
	 */
	private final Set<String> declared = new HashSet<String>();

	public Logger(File file) {
		this.file = file;
	}

	/** The core log with the index in LOGS. */
	public static synchronized Logger getCoreLog(int index) {
		// Synchronized so that two threads can't create two Loggers for one file, each with its
		// own declared set.
		if (core[index] == null) {
			core[index] = new Logger(new File(SQLFocusCorePlugin.getDefault().getLogLocation(), LOGS[index]));
		}
		return core[index];
	}

	public File getFile() {
		return file;
	}

	/** Logs an event of the type from start to end, with the values of the type's own fields. */
	public synchronized void log(LogEntryType type, long start, long end, String... fields) {
		StringBuilder lines = new StringBuilder();
		// Keyed by name: only the first type logged under a given name gets a declaration line
		// from this Logger.
		if (declared.add(type.getEntryType())) {
			lines.append(type.toLine()).append('\n');
		}
		lines.append(LogEntry.toLine(type, start, end, fields)).append('\n');
		// The declaration and the event go out in one append so they stay next to each other in
		// the file.
		append(lines.toString());
	}

	/** Ends a session's log with its header. */
	public synchronized void header(String name, String server, long start, long end) {
		// The header has five cells and no E or T prefix, so both interpret methods return null
		// for it; a start of 1000 and an end of 1500 give a duration of 500.
		append(LogEntry.escape(name) + "|" + LogEntry.escape(server) + "|" + start + "|" + end + "|" + (end - start) + "\n");
	}

	private void append(String text) {
		// Missing folders are created first so that a fresh location can be written into.
		file.getParentFile().mkdirs();
		// The file is opened in append mode and closed after each write, so no handle stays open
		// between calls.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
			out.write(text);
		} catch (IOException e) {
			// a log that can't be written loses the entry, not the session
		}
	}
}
