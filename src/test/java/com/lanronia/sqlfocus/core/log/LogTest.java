/*
 * Writes log entries and a session header through Logger into a temporary file and parses the
 * lines back with LogEntryType and LogEntry. LogEntry needs the declared types before it can read
 * an entry. Unknown types and malformed lines must parse to null.
 */
package com.lanronia.sqlfocus.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void anEntryIsReadBackWithItsFieldsAndItsEscapes() throws Exception {
		File file = new File(folder.getRoot(), "session.log");
		Logger log = new Logger(file);
		// A start of 1000 and an end of 1500 give a duration of 500. The pipe and the newline
		// inside the values must survive the round trip.
		log.log(Logger.SESSION, 1000, 1500, "P1", "ORA | prod", "line one\nline two");
		List<String> lines = Files.readAllLines(file.toPath());
		// the type is declared once, before its first entry; the entry stays on one line
		assertEquals(2, lines.size());
		// A TreeSet, so the entry types must be comparable.
		Set<ILogEntryType> types = new TreeSet<ILogEntryType>();
		types.add(LogEntryType.interpret(lines.get(0)));
		ILogEntry entry = LogEntry.interpret(lines.get(1), types);
		assertEquals(Logger.SESSION, entry.getLogEntryType());
		assertEquals(Arrays.asList("Start", "End", "Duration", "Type", "Profile", "Datasource", "Event"),
				new ArrayList<String>(entry.getLogEntryType().getMetadata().keySet()));
		assertEquals(500L, entry.getData("Duration"));
		assertEquals("ORA | prod", entry.getData("Datasource"));
		assertEquals("line one\nline two", entry.getData("Event"));
		assertNull(entry.getData("Missing"));
		assertEquals("500 ms", FieldType.DURATION.toString(entry.getData("Duration")));
		// a session's log ends with its header
		log.header("Nightly run", "Oracle 11.2", 1000, 3000);
		lines = Files.readAllLines(file.toPath());
		// The header's last field is end minus start: 3000 - 1000 = 2000.
		assertEquals("Nightly run|Oracle 11.2|1000|3000|2000", lines.get(lines.size() - 1));
	}

	@Test
	public void linesOfUnknownTypesOrShapesAreNoEntries() {
		Set<ILogEntryType> types = new TreeSet<ILogEntryType>();
		types.add(Logger.COLLECTION);
		// A well-formed SESSION line is refused when only COLLECTION is known.
		assertNull(LogEntry.interpret(LogEntry.toLine(Logger.SESSION, 1, 2, "a", "b", "c"), types));
		// Too few fields give null.
		assertNull(LogEntry.interpret("E|Collection|1|2", types));
		// A non-numeric x where a number belongs gives null.
		assertNull(LogEntry.interpret("E|Collection|x|2|1|Collection|P|3", types));
		// An entry line is not a type declaration.
		assertNull(LogEntryType.interpret("E|Collection|1|2|1|Collection|P|3"));
		// The field kind NOKIND is unknown, so the declaration is refused.
		assertNull(LogEntryType.interpret("T|Broken|Start:NOKIND"));
	}
}
