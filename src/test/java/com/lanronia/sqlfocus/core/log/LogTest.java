package com.lanronia.sqlfocus.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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
	public void aLogIsReadBackAsTheLogViewReadsIt() throws Exception {
		File file = new File(folder.getRoot(), "session.log");
		Logger log = new Logger(file);
		log.log(Logger.SESSION, 1000, 1500, "P1", "ORA | prod", "started");
		log.log(Logger.COLLECTION, 2000, 2010, "P1", "3");
		log.log(Logger.SESSION, 3000, 3000, "P1", "ORA | prod", "line one\nline two");
		log.header("Nightly run", "Oracle 11.2", 1000, 3000);

		// as the log view does: types, then entries, and the last line as the header
		Set<ILogEntryType> types = new TreeSet<ILogEntryType>();
		List<ILogEntry> entries = new ArrayList<ILogEntry>();
		String last = null;
		try (BufferedReader lines = new BufferedReader(new FileReader(file))) {
			for (String line = lines.readLine(); line != null; line = lines.readLine()) {
				ILogEntryType type = LogEntryType.interpret(line);
				if (type == null) {
					ILogEntry entry = LogEntry.interpret(line, types);
					if (entry != null) {
						entries.add(entry);
					}
				} else {
					types.add(type);
				}
				last = line;
			}
		}
		assertEquals(2, types.size());
		assertEquals(3, entries.size());
		ILogEntry first = entries.get(0);
		assertEquals(Logger.SESSION, first.getLogEntryType());
		assertEquals(Arrays.asList("Start", "End", "Duration", "Type", "Profile", "Datasource", "Event"),
				new ArrayList<String>(first.getLogEntryType().getMetadata().keySet()));
		assertEquals(1000L, first.getData("Start"));
		assertEquals(500L, first.getData("Duration"));
		assertEquals("Session", first.getData("Type"));
		assertEquals("ORA | prod", first.getData("Datasource"));
		assertEquals("line one\nline two", entries.get(2).getData("Event"));
		assertEquals("3", entries.get(1).getData("Active Sessions"));
		assertNull(first.getData("Missing"));
		String[] header = last.split("\\x7c");
		assertEquals(Arrays.asList("Nightly run", "Oracle 11.2", "1000", "3000", "2000"), Arrays.asList(header));
		// values are formatted by their field's kind
		assertEquals("500 ms", FieldType.DURATION.toString(first.getData("Duration")));
		assertEquals("", FieldType.STRING.toString(null));
	}

	@Test
	public void linesOfUnknownTypesOrShapesAreNoEntries() {
		Set<ILogEntryType> types = new TreeSet<ILogEntryType>();
		types.add(Logger.COLLECTION);
		assertNull(LogEntry.interpret(LogEntry.toLine(Logger.SESSION, 1, 2, "a", "b", "c"), types));
		assertNull(LogEntry.interpret("E|Collection|1|2", types));
		assertNull(LogEntry.interpret("E|Collection|x|2|1|Collection|P|3", types));
		assertNull(LogEntryType.interpret("E|Collection|1|2|1|Collection|P|3"));
		assertNull(LogEntryType.interpret("T|Broken|Start:NOKIND"));
	}
}
