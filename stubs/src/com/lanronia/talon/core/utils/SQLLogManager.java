/*
 * Stand-in for the tools platform's SQL log: records the statements run on a user's behalf, in
 * sql.log in the workspace's metadata.
 */
package com.lanronia.talon.core.utils;

import com.lanronia.dbconnection.ConnectionDef;
import com.lanronia.dbconnection.utils.EnumLoggingType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

public class SQLLogManager {
	/** Records a statement before it runs. */
	public synchronized void log(long code, String sql, ConnectionDef connection, EnumLoggingType type, Object statistics,
			Object error) {
		String entry = new Date() + " " + type + " " + (connection == null ? "" : connection.getUrl()) + ": " + sql;
		File file = ETTalonCore.getWorkspace().getRoot().getLocation().append(".metadata/sql.log").toFile();
		try (Writer out = new FileWriter(file, true)) {
			out.write(entry + System.lineSeparator());
		} catch (IOException e) {
			// a log that can't be written loses the entry
		}
	}

}
