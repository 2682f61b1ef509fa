/*
 * Keeps a repository in a private H2 database under a fresh temporary folder and moves it to and
 * from a session file. open builds an empty repository, replays the file's SQL script into it, and
 * copies the log beside it. save dumps the database to a script, zips the script together with the
 * log, and deletes the script again. The log travels as a plain file in the folder, found through
 * getLogFile.
 */
package com.lanronia.sqlfocus.core.repository;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.session.SessionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.h2.tools.RunScript;
import org.h2.tools.Script;

/**
 * A repository in an H2 database in a temporary folder: a live session's own, or a saved session
 * file's. A session file (.oar) is a zip of the database's script, repository.sql, and the
 * session's log, session.log.
 */
public class EmbeddedRepository extends JdbcRepository {
	/** The session file's entry that holds the data. */
	public static final String DATA = "repository.sql";
	/** The session file's entry that holds the log. */
	public static final String LOG = "session.log";

	private final File folder;

	public EmbeddedRepository() {
		try {
			// Each instance gets its own folder, so two repositories never share a database.
			folder = Files.createTempDirectory("sqlfocus-repository").toFile();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot make a repository folder", e);
		}
		folder.deleteOnExit();
	}

	/** The repository of a session file. */
	public static EmbeddedRepository open(File sessionFile) throws SessionException {
		EmbeddedRepository repository = new EmbeddedRepository();
		try (ZipFile zip = new ZipFile(sessionFile)) {
			ZipEntry data = zip.getEntry(DATA);
			// A zip without the script isn't treated as a session, while the log entry is
			// optional.
			if (data == null) {
				throw new SessionException(sessionFile + " holds no session");
			}
			// Replaying the script into the empty database recreates the saved tables and rows.
			try (Connection connection = repository.openConnection(); InputStream in = zip.getInputStream(data)) {
				RunScript.execute(connection, new InputStreamReader(in, StandardCharsets.UTF_8));
			}
			ZipEntry log = zip.getEntry(LOG);
			if (log != null) {
				try (InputStream in = zip.getInputStream(log)) {
					// Files.copy without options fails if the target exists, which can't happen in
					// a fresh folder.
					Files.copy(in, repository.getLogFile().toPath());
				}
			}
		} catch (IOException | SQLException e) {
			// Read and SQL failures, including a file that isn't a zip, are reported as one
			// SessionException that keeps the cause.
			throw new SessionException("Cannot read the session file " + sessionFile, e);
		}
		return repository;
	}

	public EnumServerType getServerType() {
		return EnumServerType.JDBC;
	}

	/** Where the session's log is written. */
	public File getLogFile() {
		return new File(folder, LOG);
	}

	@Override
	protected Connection openConnection() throws SQLException {
		Properties properties = new Properties();
		properties.setProperty("user", "sa");
		properties.setProperty("password", "");
		// H2's driver is created directly rather than through DriverManager, and the URL names a
		// file database called "repository" in the folder, from which H2 derives its own file
		// names.
		return new org.h2.Driver().connect("jdbc:h2:" + new File(folder, "repository").getAbsolutePath(), properties);
	}

	/** Writes the data and the log to the session file, replacing it. */
	public synchronized void save(File sessionFile) throws IOException, SQLException {
		// The script sits in the folder under the entry's name, so the zip entries, taken from
		// file names, come out as repository.sql and session.log.
		File script = new File(folder, DATA);
		try (Connection connection = connect()) {
			// Dumps schema and data as SQL for RunScript in open to replay; the two empty strings
			// are the dump's option arguments.
			Script.process(connection, script.getAbsolutePath(), "", "");
		}
		// Opening the output truncates any existing session file before the entries are written.
		try (OutputStream out = new FileOutputStream(sessionFile); ZipOutputStream zip = new ZipOutputStream(out)) {
			for (File file : new File[] { script, getLogFile() }) {
				// A session that never logged has no log file and is saved with the script only.
				if (file.isFile()) {
					zip.putNextEntry(new ZipEntry(file.getName()));
					try (InputStream in = new FileInputStream(file)) {
						in.transferTo(zip);
					}
					zip.closeEntry();
				}
			}
		}
		// The script is removed once it is zipped; the database itself stays in the folder and
		// remains usable.
		script.delete();
	}

	@Override
	public String toString() {
		return "repository in " + folder;
	}
}
