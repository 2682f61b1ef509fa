/*
 * Stand-in for the tools platform's SQL log: records the statements run on a user's behalf, in
 * memory and in sql.log in the workspace's metadata.
 */
package com.lanronia.talon.core.utils;

import com.lanronia.dbconnection.ConnectionDef;
import com.lanronia.dbconnection.utils.EnumLoggingType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SQLLogManager {
	private final List<String> entries = new ArrayList<String>();

	/** Records a statement before it runs. */
	public synchronized void log(long code, String sql, ConnectionDef connection, EnumLoggingType type, Object statistics,
			Object error) {
		String entry = new Date() + " " + type + " " + (connection == null ? "" : connection.getUrl()) + ": " + sql;
		entries.add(entry);
		File file = ETTalonCore.getWorkspace().getRoot().getLocation().append(".metadata/sql.log").toFile();
		try (Writer out = new FileWriter(file, true)) {
			out.write(entry + System.lineSeparator());
		} catch (IOException e) {
			// the in-memory record stays
		}
	}

	/** The recorded entries, oldest first. */
	public synchronized List<String> getEntries() {
		return new ArrayList<String>(entries);
	}
}
