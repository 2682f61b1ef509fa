/*
 * Stores profiling sessions in a JDBC database, creating the tables on the first connect().
 * SF_SESSION holds one row per session, keyed by PROFILE_ID, and the five data tables hold that
 * session's samples, statement texts, procedure texts, bind values and instances under the same
 * PROFILE_ID. Every public method goes through connect(), so the schema exists before any read or
 * write. Sample rows are written by insertSamples, whose column list and value types both follow
 * SAMPLE_COLUMNS and NUMBER_COLUMNS. Removal deletes by PROFILE_ID, and cleanRepository deletes
 * data rows whose PROFILE_ID has no SF_SESSION row.
 */
package com.lanronia.sqlfocus.core.repository;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbconnection.manager.ServerOption;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.session.ISessionMetadata;
import com.lanronia.sqlfocus.core.session.SessionMetadata;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A repository in a JDBC database: the sessions, their samples (a row per active session per
 * sample, a column per statistic), the texts of their statements and procedures, the bind values,
 * and the instances with their CPU counts.
 */
public abstract class JdbcRepository implements IRepository {

	/** The statistics of a sample row, as the columns of SF_SAMPLE. */
	public static final List<StatisticEnum> SAMPLE_COLUMNS = Collections.unmodifiableList(Arrays.asList(StatisticEnum.SNAPSHOT_TIME,
			StatisticEnum.INSTANCE_ID, StatisticEnum.SESSION_ID, StatisticEnum.SID, StatisticEnum.SESSION_SERIAL, StatisticEnum.USER_NAME,
			StatisticEnum.SCHEMA_NAME, StatisticEnum.DATABASE_NAME, StatisticEnum.APPLICATION, StatisticEnum.SESSION_TYPE,
			StatisticEnum.SESSION_STATE, StatisticEnum.WAIT_EVENT, StatisticEnum.MODIFIED_WAIT_EVENT, StatisticEnum.WAIT_CLASS,
			StatisticEnum.P1, StatisticEnum.CURRENT_OBJ, StatisticEnum.OBJECT_NAME, StatisticEnum.FILE_NAME, StatisticEnum.BLOCKING_SESSION,
			StatisticEnum.BLOCKING_INSTANCE, StatisticEnum.BLOCKING_SESSION_SERIAL, StatisticEnum.SQL_ID, StatisticEnum.SQL_HASH_VALUE, StatisticEnum.CHILD_NUMBER,
			StatisticEnum.SQL_TYPE, StatisticEnum.DS_PROCEDURE_ID, StatisticEnum.PROCEDURE_NAME));

	/** The statistics held as numbers; the others are text. */
	public static final List<StatisticEnum> NUMBER_COLUMNS = Collections.unmodifiableList(Arrays.asList(StatisticEnum.SNAPSHOT_TIME,
			StatisticEnum.INSTANCE_ID, StatisticEnum.SID, StatisticEnum.SESSION_SERIAL, StatisticEnum.P1, StatisticEnum.CURRENT_OBJ,
			StatisticEnum.BLOCKING_INSTANCE, StatisticEnum.BLOCKING_SESSION_SERIAL, StatisticEnum.CHILD_NUMBER, StatisticEnum.ENGINE_COUNT, StatisticEnum.USER_ENGINE_COUNT,
			StatisticEnum.DB_FILES, StatisticEnum.VAR_POSITION));

	/**
	 * The DDL run in order by createSchema. It calls columns(), so it must stay declared after
	 * SAMPLE_COLUMNS and NUMBER_COLUMNS: static fields initialise top to bottom, and
	 * NUMBER_COLUMNS would still be null here otherwise.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE SF_SESSION(PROFILE_ID VARCHAR(64) PRIMARY KEY, NAME VARCHAR(256), DATASOURCE_ID VARCHAR(64), "
					+ "DATASOURCE_ALIAS VARCHAR(256), SERVER_TYPE VARCHAR(32), SERVER_VERSION VARCHAR(32), SERVER_MODE VARCHAR(16), "
					+ "START_TIME BIGINT, END_TIME BIGINT, PROFILE_INTERVAL BIGINT, TIME_DIFFERENCE BIGINT, SERVER_OPTIONS VARCHAR(4000))",
			"CREATE TABLE SF_SAMPLE(PROFILE_ID VARCHAR(64), " + columns(SAMPLE_COLUMNS) + ")",
			"CREATE INDEX SF_SAMPLE_TIME ON SF_SAMPLE(PROFILE_ID, SNAPSHOT_TIME)",
			"CREATE TABLE SF_SQL(PROFILE_ID VARCHAR(64), SQL_KEY VARCHAR(64), SQL_TEXT VARCHAR(1000000), SUBJECT_SQL_TEXT VARCHAR(1000000), "
					+ "PREDICATE_SQL_TEXT VARCHAR(1000000), REMAINDER_SQL_TEXT VARCHAR(1000000), PRIMARY KEY (PROFILE_ID, SQL_KEY))",
			"CREATE TABLE SF_PROCEDURE(PROFILE_ID VARCHAR(64), DS_PROCEDURE_ID VARCHAR(64), PROCEDURE_NAME VARCHAR(256), "
					+ "PROCEDURE_TEXT VARCHAR(1000000), PROCEDURE_HASH_VALUE VARCHAR(64), PRIMARY KEY (PROFILE_ID, DS_PROCEDURE_ID))",
			"CREATE TABLE SF_BIND(PROFILE_ID VARCHAR(64), SQL_KEY VARCHAR(64), CHILD_NUMBER BIGINT, VAR_POSITION BIGINT, "
					+ "VAR_NAME VARCHAR(128), VAR_TYPE VARCHAR(64), VAR_VALUE VARCHAR(4000))",
			"CREATE TABLE SF_INSTANCE(PROFILE_ID VARCHAR(64), INSTANCE_ID BIGINT, INST_NAME VARCHAR(128), ENGINE_COUNT BIGINT, "
					+ "DB_FILES BIGINT, USER_ENGINE_COUNT BIGINT)" };

	/** The tables that hold a session's data, by its PROFILE_ID. */
	private static final String[] DATA_TABLES = { "SF_SAMPLE", "SF_SQL", "SF_PROCEDURE", "SF_BIND", "SF_INSTANCE" };

	/**
	 * Set once the schema has been checked, so later connects skip the metadata query. It is read
	 * and written only under this object's lock.
	 */
	private boolean schemaChecked;

	/**
	 * Builds a column definition list from the statistics, in list order. Each statistic's enum
	 * name becomes the column name; statistics in NUMBER_COLUMNS become BIGINT and all others
	 * become VARCHAR(512), e.g. "SNAPSHOT_TIME BIGINT, INSTANCE_ID BIGINT, SESSION_ID
	 * VARCHAR(512)". The separator is skipped while the builder is still empty.
	 */
	private static String columns(List<StatisticEnum> statistics) {
		StringBuilder text = new StringBuilder();
		for (StatisticEnum statistic : statistics) {
			text.append(text.length() == 0 ? "" : ", ").append(statistic.name())
					.append(NUMBER_COLUMNS.contains(statistic) ? " BIGINT" : " VARCHAR(512)");
		}
		return text.toString();
	}

	/** A new connection to the repository's database. */
	protected abstract Connection openConnection() throws SQLException;

	/** A connection to the repository, its tables created on first use. */
	public Connection connect() throws SQLException {
		// The connection is opened outside the lock, so only the schema check is serialised
		// between threads.
		Connection connection = openConnection();
		synchronized (this) {
			if (!schemaChecked) {
				try {
					// If schema creation fails, the connection is closed and the exception
					// rethrown. schemaChecked then stays false, so the next connect tries again.
					createSchema(connection);
				} catch (SQLException e) {
					connection.close();
					throw e;
				}
				schemaChecked = true;
			}
		}
		return connection;
	}

	private static void createSchema(Connection connection) throws SQLException {
		// The presence of SF_SESSION alone decides whether the schema exists. If that table is
		// there, none of the other statements run.
		try (ResultSet tables = connection.getMetaData().getTables(null, null, "SF_SESSION", null)) {
			if (tables.next()) {
				return;
			}
		}
		try (Statement statement = connection.createStatement()) {
			for (String sql : SCHEMA) {
				statement.execute(sql);
			}
		}
	}

	// ------------------------------------------------------------------ sessions

	/** Stores a session's metadata, replacing what was stored. */
	public void storeSession(SessionMetadata metadata, long timeDifference) throws SQLException {
		// A replace is done as delete then insert, so storing the same profile id twice leaves one
		// row.
		try (Connection connection = connect()) {
			delete(connection, "SF_SESSION", metadata.getProfileId());
			// Values are bound by position, so their order must match the column order of the
			// CREATE TABLE SF_SESSION statement.
			try (PreparedStatement insert = connection.prepareStatement("INSERT INTO SF_SESSION VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
				insert.setString(1, metadata.getProfileId());
				insert.setString(2, metadata.getName());
				insert.setString(3, metadata.getDatasourceId());
				insert.setString(4, metadata.getDatasourceAlias());
				// The server type and server mode are stored by enum name, which
				// getSessionMetadata turns back with valueOf. Neither may be null here, or name()
				// throws.
				insert.setString(5, metadata.getServerType().name());
				insert.setString(6, metadata.getServerVersion() == null ? null : metadata.getServerVersion().toString());
				insert.setString(7, metadata.getServerMode().name());
				insert.setLong(8, metadata.getStartTime());
				insert.setLong(9, metadata.getEndTime());
				insert.setLong(10, metadata.getProfileInterval());
				insert.setLong(11, timeDifference);
				// A null options collection is stored as SQL NULL and read back as null.
				insert.setString(12, options(metadata.getServerOptions()));
				insert.executeUpdate();
			}
		}
	}

	/**
	 * Encodes options as one "name=value" line each, every line ending in a newline. A null value
	 * is written as an empty string, so it reads back as "" rather than null.
	 */
	private static String options(Collection<ServerOption> options) {
		if (options == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (ServerOption option : options) {
			text.append(option.getName()).append('=').append(option.getValue() == null ? "" : option.getValue()).append('\n');
		}
		return text.toString();
	}

	/**
	 * Decodes the text written by options(Collection). The split is on the first '=' only, so a
	 * value may itself contain '='. Lines whose '=' is missing or at position 0 are dropped; for
	 * example, "URL=x\nUser=\n" gives URL "x" and User "".
	 */
	private static Collection<ServerOption> options(String text) {
		if (text == null) {
			return null;
		}
		List<ServerOption> options = new ArrayList<ServerOption>();
		for (String line : text.split("\n")) {
			int equals = line.indexOf('=');
			if (equals > 0) {
				options.add(new ServerOption(line.substring(0, equals), line.substring(equals + 1)));
			}
		}
		return options;
	}

	/**
	 * Returns the sessions oldest first by server start time. Each metadata object is rebuilt with
	 * this repository as its repository.
	 */
	public List<ISessionMetadata> getSessionMetadata() {
		List<ISessionMetadata> sessions = new ArrayList<ISessionMetadata>();
		try (Connection connection = connect();
				Statement statement = connection.createStatement();
				ResultSet rows = statement.executeQuery("SELECT * FROM SF_SESSION ORDER BY START_TIME")) {
			while (rows.next()) {
				String version = rows.getString("SERVER_VERSION");
				// The constructor sets the name to the profile id, so the stored name has to be
				// applied afterwards with setName.
				SessionMetadata metadata = new SessionMetadata(rows.getString("PROFILE_ID"), rows.getString("DATASOURCE_ID"),
						rows.getString("DATASOURCE_ALIAS"), EnumServerType.valueOf(rows.getString("SERVER_TYPE")),
						version == null ? null : new ServerVersion(version), ServerMode.valueOf(rows.getString("SERVER_MODE")),
						options(rows.getString("SERVER_OPTIONS")), this);
				metadata.setName(rows.getString("NAME"));
				metadata.setStartTime(rows.getLong("START_TIME"));
				metadata.setEndTime(rows.getLong("END_TIME"));
				metadata.setProfileInterval(rows.getLong("PROFILE_INTERVAL"));
				metadata.setTimeDifference(rows.getLong("TIME_DIFFERENCE"));
				sessions.add(metadata);
			}
		} catch (SQLException e) {
			// A SQL failure surfaces as an unchecked exception, because the IRepository signature
			// declares none.
			throw new IllegalStateException("Cannot read the sessions of " + this, e);
		}
		return sessions;
	}

	/** Removes a session and all its data. */
	public void removeSession(ISessionMetadata metadata) {
		// The session row is deleted first, then its rows in every data table, each keyed by the
		// same PROFILE_ID.
		try (Connection connection = connect()) {
			delete(connection, "SF_SESSION", metadata.getProfileId());
			for (String table : DATA_TABLES) {
				delete(connection, table, metadata.getProfileId());
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot remove session " + metadata.getProfileId(), e);
		}
	}

	private static void delete(Connection connection, String table, String profileId) throws SQLException {
		try (PreparedStatement delete = connection.prepareStatement("DELETE FROM " + table + " WHERE PROFILE_ID = ?")) {
			delete.setString(1, profileId);
			delete.executeUpdate();
		}
	}

	/**
	 * Removes each listed session in turn, then cleans away any data rows that belong to no stored
	 * session.
	 */
	public void removeAllSessions() {
		for (ISessionMetadata metadata : getSessionMetadata()) {
			removeSession(metadata);
		}
		cleanRepository();
	}

	/** Removes the data that no stored session owns. */
	public void cleanRepository() {
		try (Connection connection = connect(); Statement statement = connection.createStatement()) {
			for (String table : DATA_TABLES) {
				// Deletes a data table's rows whose PROFILE_ID has no SF_SESSION row, for example
				// data left behind when a session row was removed by itself.
				statement.executeUpdate("DELETE FROM " + table + " WHERE PROFILE_ID NOT IN (SELECT PROFILE_ID FROM SF_SESSION)");
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot clean " + this, e);
		}
	}

	// ------------------------------------------------------------------ data

	/** Stores a sample's rows: one per active session, a value per SAMPLE_COLUMNS statistic. */
	public void insertSamples(Connection connection, String profileId, List<Map<StatisticEnum, Object>> rows) throws SQLException {
		// One placeholder is for PROFILE_ID and one more per sample column, giving 28 with the
		// current 27 statistics.
		StringBuilder marks = new StringBuilder("?");
		for (int i = 0; i < SAMPLE_COLUMNS.size(); i++) {
			marks.append(", ?");
		}
		// The column list reuses columns() with its type suffixes removed by the regex. For
		// example, "SID BIGINT, USER_NAME VARCHAR(512)" becomes "SID, USER_NAME", so names and
		// placeholders stay in step with SAMPLE_COLUMNS.
		try (PreparedStatement insert = connection.prepareStatement("INSERT INTO SF_SAMPLE (PROFILE_ID, "
				+ columns(SAMPLE_COLUMNS).replaceAll(" (BIGINT|VARCHAR\\(512\\))", "") + ") VALUES (" + marks + ")")) {
			for (Map<StatisticEnum, Object> row : rows) {
				// Parameter 1 is always the profile id, so statistic i binds to parameter i + 2.
				insert.setString(1, profileId);
				for (int i = 0; i < SAMPLE_COLUMNS.size(); i++) {
					set(insert, i + 2, SAMPLE_COLUMNS.get(i), row.get(SAMPLE_COLUMNS.get(i)));
				}
				insert.addBatch();
			}
			insert.executeBatch();
		}
	}

	/**
	 * Binds a value by its statistic's column type. A numeric statistic must hold a Number or
	 * null, because anything else fails the cast. Text is the value's toString, cut to 512
	 * characters to fit VARCHAR(512); a 600-character wait event, for example, is stored as its
	 * first 512 characters.
	 */
	private static void set(PreparedStatement statement, int index, StatisticEnum statistic, Object value) throws SQLException {
		if (NUMBER_COLUMNS.contains(statistic)) {
			if (value == null) {
				statement.setNull(index, Types.BIGINT);
			} else {
				statement.setLong(index, ((Number) value).longValue());
			}
		} else {
			String text = value == null ? null : value.toString();
			statement.setString(index, text != null && text.length() > 512 ? text.substring(0, 512) : text);
		}
	}

	/** Runs an insert of the values, in order. */
	public static void insert(Connection connection, String sql, Object... values) throws SQLException {
		// Values bind with setObject to parameters 1, 2 and so on, so they must follow the
		// placeholder order in sql.
		try (PreparedStatement insert = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				insert.setObject(i + 1, values[i]);
			}
			insert.executeUpdate();
		}
	}

	/** Forgets the samples of the session taken before the time. */
	public void deleteSamplesBefore(Connection connection, String profileId, long time) throws SQLException {
		// The comparison is strict, so a sample taken exactly at the given time is kept.
		try (PreparedStatement delete = connection.prepareStatement("DELETE FROM SF_SAMPLE WHERE PROFILE_ID = ? AND SNAPSHOT_TIME < ?")) {
			delete.setString(1, profileId);
			delete.setLong(2, time);
			delete.executeUpdate();
		}
	}
}
