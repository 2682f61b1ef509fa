package com.lanronia.sqlfocus.core.datacollection;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.repository.JdbcRepository;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Samples a monitored server's active sessions with that server type's own monitoring SQL. The
 * SQL names each column after the statistic it holds.
 */
public abstract class Collector {
	protected final ServerMode mode;

	protected Collector(ServerMode mode) {
		this.mode = mode;
	}

	/** The collector of a server type, or null for a type that can't be profiled. */
	public static Collector create(EnumServerType type, ServerMode mode) {
		switch (type) {
		case ORACLE:
			return new OracleCollector(mode);
		case SQLSERVER:
			return new SQLServerCollector(mode);
		case SYBASE:
			return new SybaseCollector(mode);
		case DB2:
			return new DB2Collector(mode);
		default:
			return null;
		}
	}

	/** The SQL that gives the server's clock. */
	protected abstract String timeSql();

	/** The SQL that gives a row per active session. */
	protected abstract String sampleSql();

	/** The SQL that gives the text of the statement with the key, or null when sampling gives it. */
	protected abstract String statementSql();

	/** The SQL that gives the name and text lines of the procedure with the id. */
	protected abstract String procedureSql();

	/** The SQL that gives the instances with their CPU counts. */
	protected abstract String instanceSql();

	/** The server's clock now, in ms. */
	public long serverTime(Connection connection) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(timeSql()); ResultSet rows = statement.executeQuery()) {
			rows.next();
			Timestamp time = rows.getTimestamp(1);
			return time.getTime();
		}
	}

	/** The active sessions now, a row of statistics each; statement texts in SQL_TEXT where sampling gives them. */
	public List<Map<StatisticEnum, Object>> sample(Connection connection) throws SQLException {
		List<Map<StatisticEnum, Object>> rows = query(connection, sampleSql());
		for (Map<StatisticEnum, Object> row : rows) {
			complete(row);
		}
		return rows;
	}

	/** Derives what the server doesn't give directly. */
	protected void complete(Map<StatisticEnum, Object> row) {
		Object text = row.get(StatisticEnum.SQL_TEXT);
		if (row.get(StatisticEnum.SQL_TYPE) == null && text != null) {
			row.put(StatisticEnum.SQL_TYPE, StatementParts.type(text.toString()));
		}
		if (row.get(StatisticEnum.MODIFIED_WAIT_EVENT) == null) {
			Object event = row.get(StatisticEnum.WAIT_EVENT);
			Object object = row.get(StatisticEnum.OBJECT_NAME);
			row.put(StatisticEnum.MODIFIED_WAIT_EVENT, object == null || "CPU".equals(event) ? event : event + " [" + object + "]");
		}
	}

	/** The text of the statement with the key, or null. */
	public String statement(Connection connection, String key) throws SQLException {
		if (statementSql() == null) {
			return null;
		}
		List<Map<StatisticEnum, Object>> rows = query(connection, statementSql(), key);
		return rows.isEmpty() ? null : (String) rows.get(0).get(StatisticEnum.SQL_TEXT);
	}

	/** The name and text of the procedure with the id, or null. */
	public String[] procedure(Connection connection, String id) throws SQLException {
		List<Map<StatisticEnum, Object>> lines = query(connection, procedureSql(), Long.valueOf(id));
		if (lines.isEmpty()) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (Map<StatisticEnum, Object> line : lines) {
			text.append(line.get(StatisticEnum.PROCEDURE_TEXT));
		}
		return new String[] { (String) lines.get(0).get(StatisticEnum.PROCEDURE_NAME), text.toString() };
	}

	/** The bind values of the statement: VAR_POSITION, VAR_NAME, VAR_TYPE, VAR_VALUE and CHILD_NUMBER rows. */
	public List<Map<StatisticEnum, Object>> binds(Connection connection, String key) throws SQLException {
		return Collections.emptyList();
	}

	/** The instances: INSTANCE_ID, INST_NAME, ENGINE_COUNT and DB_FILES rows. */
	public List<Map<StatisticEnum, Object>> instances(Connection connection) throws SQLException {
		return query(connection, instanceSql());
	}

	/** The rows of a query, keyed by the statistics its columns are named after. */
	protected static List<Map<StatisticEnum, Object>> query(Connection connection, String sql, Object... parameters) throws SQLException {
		List<Map<StatisticEnum, Object>> result = new ArrayList<Map<StatisticEnum, Object>>();
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}
			try (ResultSet rows = statement.executeQuery()) {
				ResultSetMetaData metaData = rows.getMetaData();
				while (rows.next()) {
					Map<StatisticEnum, Object> row = new EnumMap<StatisticEnum, Object>(StatisticEnum.class);
					for (int i = 1; i <= metaData.getColumnCount(); i++) {
						StatisticEnum statistic = StatisticEnum.valueOf(metaData.getColumnLabel(i).toUpperCase());
						Object value = rows.getObject(i);
						if (value instanceof Number && JdbcRepository.NUMBER_COLUMNS.contains(statistic)) {
							value = ((Number) value).longValue();
						} else if (value != null && !JdbcRepository.NUMBER_COLUMNS.contains(statistic)) {
							value = value instanceof java.sql.Clob ? ((java.sql.Clob) value).getSubString(1, (int) ((java.sql.Clob) value).length())
									: value.toString();
						}
						row.put(statistic, value);
					}
					result.add(row);
				}
			}
		}
		return result;
	}
}
