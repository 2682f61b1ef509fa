package com.lanronia.sqlfocus.core.datacollection;

import com.lanronia.sqlfocus.core.configuration.ServerMode;
import com.lanronia.sqlfocus.core.statistic.StatisticEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Samples an ORACLE server through its V$ views (GV$ in cluster mode).
 */
public class OracleCollector extends Collector {

	public OracleCollector(ServerMode mode) {
		super(mode);
	}

	protected String timeSql() {
		return "SELECT SYSTIMESTAMP FROM DUAL";
	}

	protected String sampleSql() {
		boolean cluster = mode == ServerMode.CLUSTER;
		String sessions = cluster ? "GV$SESSION" : "V$SESSION";
		return "SELECT " + (cluster ? "s.INST_ID" : "(SELECT INSTANCE_NUMBER FROM V$INSTANCE)") + " AS INSTANCE_ID, "
				+ "s.SID AS SID, s.\"SERIAL#\" AS SESSION_SERIAL, s.USERNAME AS USER_NAME, s.SCHEMANAME AS SCHEMA_NAME, "
				+ "s.PROGRAM AS APPLICATION, s.\"TYPE\" AS SESSION_TYPE, "
				+ "CASE WHEN s.STATE = 'WAITING' THEN 'WAITING' ELSE 'ON CPU' END AS SESSION_STATE, "
				+ "CASE WHEN s.STATE = 'WAITING' THEN s.EVENT ELSE 'CPU' END AS WAIT_EVENT, "
				+ "CASE WHEN s.STATE = 'WAITING' THEN UPPER(s.WAIT_CLASS) ELSE 'CPU' END AS WAIT_CLASS, "
				+ "s.P1 AS P1, s.\"ROW_WAIT_OBJ#\" AS CURRENT_OBJ, o.OBJECT_NAME AS OBJECT_NAME, "
				+ "CASE WHEN s.WAIT_CLASS = 'User I/O' THEN f.FILE_NAME END AS FILE_NAME, "
				+ "s.BLOCKING_SESSION AS BLOCKING_SESSION, s.BLOCKING_INSTANCE AS BLOCKING_INSTANCE, b.\"SERIAL#\" AS BLOCKING_SESSION_SERIAL, s.SQL_ID AS SQL_ID, "
				+ "s.SQL_CHILD_NUMBER AS CHILD_NUMBER, s.COMMAND_NAME AS SQL_TYPE, s.PLSQL_ENTRY_OBJECT_ID AS DS_PROCEDURE_ID, "
				+ "p.OBJECT_NAME AS PROCEDURE_NAME FROM " + sessions + " s "
				+ "LEFT JOIN DBA_OBJECTS o ON o.OBJECT_ID = s.\"ROW_WAIT_OBJ#\" LEFT JOIN DBA_OBJECTS p ON p.OBJECT_ID = s.PLSQL_ENTRY_OBJECT_ID "
				+ "LEFT JOIN DBA_DATA_FILES f ON f.FILE_ID = s.P1 LEFT JOIN " + sessions + " b ON b.SID = s.BLOCKING_SESSION"
				+ (cluster ? " AND b.INST_ID = s.BLOCKING_INSTANCE" : "") + " WHERE s.STATUS = 'ACTIVE'";
	}

	@Override
	protected void complete(Map<StatisticEnum, Object> row) {
		Object sid = row.get(StatisticEnum.SID);
		row.put(StatisticEnum.SESSION_ID, mode == ServerMode.CLUSTER ? sid + "@" + row.get(StatisticEnum.INSTANCE_ID) : String.valueOf(sid));
		super.complete(row);
	}

	protected String statementSql() {
		return "SELECT SQL_FULLTEXT AS SQL_TEXT FROM V$SQL WHERE SQL_ID = ?";
	}

	protected String procedureSql() {
		return "SELECT o.OBJECT_NAME AS PROCEDURE_NAME, s.TEXT AS PROCEDURE_TEXT FROM DBA_OBJECTS o "
				+ "JOIN DBA_SOURCE s ON s.OWNER = o.OWNER AND s.NAME = o.OBJECT_NAME WHERE o.OBJECT_ID = ? ORDER BY s.LINE";
	}

	protected String instanceSql() {
		return "SELECT i.INSTANCE_NUMBER AS INSTANCE_ID, i.INSTANCE_NAME AS INST_NAME, o.\"VALUE\" AS ENGINE_COUNT, "
				+ "(SELECT CAST(\"VALUE\" AS INT) FROM V$PARAMETER WHERE NAME = 'db_files') AS DB_FILES FROM "
				+ (mode == ServerMode.CLUSTER ? "GV$INSTANCE" : "V$INSTANCE") + " i JOIN GV$OSSTAT o ON o.INST_ID = i.INST_ID AND o.STAT_NAME = 'NUM_CPUS'";
	}

	@Override
	public List<Map<StatisticEnum, Object>> binds(Connection connection, String key) throws SQLException {
		return query(connection, "SELECT CHILD_NUMBER AS CHILD_NUMBER, POSITION AS VAR_POSITION, NAME AS VAR_NAME, "
				+ "DATATYPE_STRING AS VAR_TYPE, VALUE_STRING AS VAR_VALUE FROM V$SQL_BIND_CAPTURE WHERE SQL_ID = ? ORDER BY POSITION", key);
	}
}
